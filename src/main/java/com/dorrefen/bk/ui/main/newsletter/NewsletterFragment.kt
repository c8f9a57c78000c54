/*
 * Hosts the newsletter web view and acts as the view side for NewsletterPresenterImpl. onLoadData
 * reads the link from the arguments and hands it to the presenter, together with the session and
 * account manager. The presenter builds the URL and calls back into updateView. Back presses and
 * the web view's close trigger both ask the presenter to send a request, and a successful request
 * reaches onRefresh, which closes the screen.
 */
package com.dorrefen.bk.ui.main.newsletter

import android.os.Bundle
import app.ui.base.BaseFragment

private const val LINK_PARAM = "LINK_PARAM"

class NewsletterFragment :
    BaseFragment<NewsletterView, NewsletterPresenter>(), NewsletterPresenter {

    private var closed = false

    companion object {
        /**
         * Callers attach this bundle to the fragment so that onLoadData can find the link under
         * LINK_PARAM.
         */
        fun createArguments(link: String): Bundle {
            return Bundle(1).apply { putString(LINK_PARAM, link) }
        }
    }

    override fun getLogTag() = "NewsletterFragment"

    override fun createPresenter() = NewsletterPresenterImpl()

    override fun createView() = this

    /**
     * Until onRefresh has run, back presses are consumed and start the closing request instead of
     * leaving.
     */
    override fun onBackPressed(): Boolean {
        if (!closed) {
            presenter?.showNewsletter()
        }
        return !closed
    }

    override fun onRefresh() {
        // Setting closed first lets later back presses pass through to normal handling.
        closed = true
        finishActivity()
    }

    override fun updateView(url: String, closeWindowTrigger: String) {
        contentHelper.setSections(NewsletterWebViewSection(url, closeWindowTrigger) {
            presenter?.showNewsletter()
        })
    }

    override fun onLoadData() {
        val link = arguments?.getString(LINK_PARAM)
        val session = this@NewsletterFragment.session
        // If the link, the session or its account manager is missing, nothing is loaded and the
        // page stays empty.
        link?.let {
            session?.accountManager?.let { accountManager ->
                presenter?.showNewsletterItem(session.session, accountManager, link)
            }
        }
    }
}
