/*
 * Lets the user pick a language and switches the app to it, downloading the language by split
 * install when it is not yet installed. initialize stores its inputs and draws the list. A
 * selection opens a confirm dialog whose positive button calls applyLanguage. English or an
 * installed language is applied at once; any other language starts an install, and onStateUpdate
 * applies the pending locale when that install reports INSTALLED. Applying a locale is followed by
 * loadTranslations, which needs the factory from onResult and closes the view when done.
 */
package com.dorrefen.bk.ui.main.gameoptions.language

import mvp.MvpView
import android.content.DialogInterface
import android.content.res.Resources
import android.util.Log
import com.google.android.gms.tasks.RuntimeExecutionException
import com.google.android.play.core.splitinstall.SplitInstallManager
import com.google.android.play.core.splitinstall.SplitInstallRequest
import com.google.android.play.core.splitinstall.SplitInstallSessionState
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus
import com.dorrefen.bk.net.NetworkApi
import com.dorrefen.bk.ui.localehelper.LocaleHelper
import com.dorrefen.bk.util.collections.ArrayUtils
import com.dorrefen.bk.util.game.FlagResolver
import dialog.DialogArgs
import app.callback2.ActionCallback
import app.net.parse.RxNetHandlerFactory
import app.support.ResourceKeys
import app.support.StringIds
import app.translation.DefaultTranslationRequest
import app.translation.ResourceProvider
import app.translation.TranslationRequest
import java.util.Locale

class LanguageOptionPresenter(
) : LanguagePresenter, SplitInstallStateUpdatedListener, ActionCallback {

    private var view: LanguageOptionView? = null
    private var installManager: SplitInstallManager? = null
    /**
     * Null until the startInstall task succeeds; onStateUpdate uses it to ignore other install
     * sessions.
     */
    private var pendingRequestId: Int? = null
    /**
     * Kept so that onStateUpdate can apply the locale once its download finishes.
     */
    private var pendingLocale: Locale? = null
    private var netFactory: RxNetHandlerFactory? = null
    private var resourceProvider: ResourceProvider? = null
    private var languages: Array<String>? = null
    private val translationRequest: TranslationRequest = DefaultTranslationRequest()
    private var currentLangCode = ""
    private var ascending = true

    private fun loadTranslations() {
        val api = NetworkApi.login()
        val netHandler = netFactory?.requestHandler
        // If no factory was set, netHandler is null, so neither the request nor either close call
        // happens and the screen stays open.
        netHandler?.requestWithCallbacks(
                api,
                {
                    // After login succeeds, translations are fetched with the same handler, and
                    // the view closes when the fetch callback runs. A login failure closes the
                    // view without fetching.
                    resourceProvider?.let {
                        translationRequest
                                .fetchTranslations(
                                        netHandler,
                                        it
                                ) {
                                    view?.close()
                                }

                    }
                },
                {
                    view?.close()
                }
        )
    }

    private fun refreshLanguages() {
        languages?.run {
            // reversedArray returns a new array, so the stored order stays ascending and two
            // toggles restore the original view.
            val languagesArray = if (ascending) {
                this
            } else {
                reversedArray()
            }

            // The index is found in the order shown, so the selected row follows the sort. For
            // languages A, B, C with C current, the index is 2 ascending and 0 descending.
            val index = ArrayUtils.indexOf(languagesArray, currentLangCode)

            view?.showLanguages(
                    languagesArray,
                    index
            )
        }
    }

    private fun applyLanguage(code: String) {
        val locale = LocaleHelper.localeFromCode(code)
        pendingLocale = locale

        // The check ignores case, so "en" also skips the install. A null manager or null language
        // set counts as not installed; with a null manager the safe call then skips the download
        // and nothing further happens.
        if (code.equals("EN", true).not() &&
                installManager?.installedLanguages?.contains(locale.language) != true
        ) {

            installManager?.downloadLanguage(locale)

        } else {

            view?.applyLocale(locale)

            loadTranslations()
        }
    }

    /**
     * An extension on SplitInstallManager, so this refers to the manager, and the presenter is
     * passed as the listener through this@LanguageOptionPresenter.
     */
    private fun SplitInstallManager.downloadLanguage(locale: Locale) {

        // A null answer, which comes when the view has no context, counts as offline and shows the
        // error.
        if (view?.isNetworkAvailable() == true) {

            view?.showLoading()

            val request = SplitInstallRequest
                    .newBuilder()
                    .addLanguage(locale)
                    .build()

            try {
                startInstall(request)
                        .addOnSuccessListener {
                            pendingRequestId = it
                        }
                        .addOnFailureListener {
                            showError()
                            unregisterListener(this@LanguageOptionPresenter)
                        }

                // Registration follows the startInstall call; if that call throws, the catch shows
                // the error and no listener is registered.
                registerListener(this@LanguageOptionPresenter)

            } catch (e: RuntimeExecutionException) {
                showError()
            }
        } else {
            showError()
        }
    }

    private fun showError() {
        view?.run {
            hideLoading()
            showErrorDialog(StringIds.error, StringIds.internet_connection_needed)
        }
    }

    override fun setNetHandlerFactory(netHandlerFactory: RxNetHandlerFactory) {
        this.netFactory = netHandlerFactory
    }

    /** The screen hands its request factory on as to every ActionCallback presenter. */
    override fun onResult(factory: RxNetHandlerFactory?) {
        factory?.let(::setNetHandlerFactory)
    }

    override fun initialize(
            splitInstall: SplitInstallManager,
            locaManager: ResourceProvider,
            resources: Resources,
            locale: Locale
    ) {
        this.installManager = splitInstall
        this.resourceProvider = locaManager
        this.currentLangCode = LocaleHelper.codeFromLocale(locale).uppercase()
        languages = resources.getStringArray(ResourceKeys.LOCALIZED_LANGUAGES)
        refreshLanguages()
    }

    override fun onLanguageSelected(selectedLangCode: String) {
        // The confirm text is built from the names of the current and the chosen language, each
        // looked up with its code. applyLanguage runs only from the positive button, so cancelling
        // changes nothing.
        val args = DialogArgs(
                StringIds.change_language_question,
                FlagResolver.getLanguageName(currentLangCode, currentLangCode),
                FlagResolver.getLanguageName(selectedLangCode, selectedLangCode)
        )

        view?.showConfirmDialog(
                StringIds.change_language,
                args,
                DialogInterface.OnClickListener { _, _ ->
                    applyLanguage(selectedLangCode)
                }
        )
        // The tapped row's radio checked itself: the list shows the current language again until the change is confirmed.
        refreshLanguages()
    }

    override fun onToggleSort() {
        ascending = !ascending
        refreshLanguages()
    }

    override fun onStateUpdate(state: SplitInstallSessionState) {
        // Only react to the install session started by this presenter
        if (pendingRequestId != null && state.sessionId() != pendingRequestId) {
            return
        }

        // Only INSTALLED, FAILED and CANCELED are acted on. Every other status is ignored here.
        if (state.status() == SplitInstallSessionStatus.FAILED ||
                state.status() == SplitInstallSessionStatus.CANCELED
        ) {
            installManager?.unregisterListener(this)
            showError()
            return
        }

        if (state.status() == SplitInstallSessionStatus.INSTALLED) {
            installManager?.unregisterListener(this)

            Log.i(
                    "LanguageOptionPresenter",
                    "Languages = ${installManager?.installedLanguages}"
            )

            view?.hideLoading()
            pendingLocale?.let {
                view?.applyLocale(it)
                loadTranslations()
            }
        }
    }

    override fun attachObserver(view: MvpView?) {
        attach(view as LanguageOptionView?)
    }

    override fun attach(v: LanguageOptionView?) {
        view = v
    }

    override fun onDestroyView() {
        // Later install updates or network callbacks then find no view, though loadTranslations
        // still sends its requests.
        view = null
    }
}
