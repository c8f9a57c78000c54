/*
 * Builds the newsletter URL for the fragment and sends the closing request to the game server.
 * showNewsletterItem must run first, because it stores the session that showNewsletter later sends
 * with. A successful request tells the view to refresh, and the fragment treats that as the signal
 * to close.
 */
package com.dorrefen.bk.ui.main.newsletter

import app.net.parse.RxNetHandlerFactory
import mvp.MvpView
import com.dorrefen.bk.account.AccountManager
import com.dorrefen.bk.model.GameSession
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.net.UrlUtils
import java.util.concurrent.atomic.AtomicBoolean

class NewsletterPresenterImpl : NewsletterView {

  private companion object {
    // Reaching this URL in the web view closes the newsletter
    const val RETURN_PAGE_URL = "https://game.example/"
  }

  /**
   * Typed as NewsletterPresenter because the fragment implements that interface, and
   * attachObserver casts to it.
   */
  private var view: NewsletterPresenter? = null
  private var netHandlerFactory: RxNetHandlerFactory? = null
  private var session: Session? = null
  /**
   * This flag is set on the first send and cleared only by an error, so repeated back presses
   * cannot send a second request while one is pending.
   */
  private val requestInFlight = AtomicBoolean(false)

  private fun onRequestSuccess() {
    view?.onRefresh()
  }

  private fun onRequestError(throwable: Throwable) {
    requestInFlight.set(false)
  }

  fun setView(view: NewsletterPresenter?) {
    this.view = view
  }

  override fun onResult(netHandlerFactory: RxNetHandlerFactory) {
    this.netHandlerFactory = netHandlerFactory
  }

  override fun showNewsletter() {
    // getAndSet returns false only for the first caller, and that caller alone sends the request.
    if (!requestInFlight.getAndSet(true)) {
      netHandlerFactory?.let {
        GameSession.sendRequest(session, it, null, { this.onRequestSuccess() }) {
          onRequestError(it as Throwable)
        }
      }
    }
  }

  override fun showNewsletterItem(
    bkSession: Session,
    accountManager: AccountManager,
    link: String
  ) {
    // The session is kept so that a later showNewsletter can send its request with it.
    session = bkSession

    // The returnURL matches the close trigger passed to the web view, so reaching that page after
    // login closes the newsletter.
    val query = mapOf(
      "loginId" to "${accountManager.account.loginId}",
      "returnURL" to RETURN_PAGE_URL,
    )

    // Without an attached view, no URL is built and nothing is shown.
    view?.let {
      val url = UrlUtils.appendQuery(link, query)
      it.updateView(url, RETURN_PAGE_URL)
    }
  }

  override fun attachObserver(view: MvpView?) {
    setView(view as NewsletterPresenter?)
  }

  /**
   * Dropping the view means a request that finishes after the view is destroyed cannot refresh a
   * dead fragment.
   */
  override fun onDestroyView() {
    view = null
  }
}
