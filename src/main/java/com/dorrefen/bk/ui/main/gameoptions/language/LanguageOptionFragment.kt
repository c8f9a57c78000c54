/*
 * Shows the language list and carries out locale changes for the language options screen.
 * onLoadData starts everything by giving the presenter a split install manager, a
 * TranslationManager for the session, the resources and the default locale. The presenter answers
 * through showLanguages, the two dialogs, applyLocale and close. The options menu scrolls the list
 * to the top or flips its sort order. Showing an error dialog also reruns onLoadData, so the
 * presenter reads the default locale again and redraws the list.
 */
package com.dorrefen.bk.ui.main.gameoptions.language

import android.app.Activity
import android.content.DialogInterface
import app.ui.base.BaseFragment
import app.ui.base.MenuConfig
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.ui.localehelper.LocaleHelper
import com.dorrefen.bk.view.dialog.AlertDialogFactory
import dialog.DialogArgs
import network.NetworkUtils
import app.sections3.LanguageSection
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds
import app.translation.TranslationManager
import java.util.Locale

class LanguageOptionFragment : BaseFragment<LanguagePresenter, LanguageOptionView>(),
        LanguageOptionView {

    override fun getTitleResId(): Int = StringIds.change_language

    fun showsMenu(): Boolean = true

    /**
     * The locale is applied to the session first, then the game state is reloaded and the text
     * cache cleared, so later text lookups are not served from entries built under the old locale.
     * With no session, only the game state reload runs.
     */
    override fun applyLocale(locale: Locale) {
        session?.also {
            LocaleHelper.applyLocale(it, locale)
        }
        GameSession2.getInstance().gameState.reload()
        session?.session?.textProvider?.clearCache()
    }

    override fun showLanguages(languagesArray: Array<String>, index: Int) {
        contentHelper.setSections(
                LanguageSection(
                        languagesArray,
                        index
                ) {
                    // The code from the list is asserted non-null here, so a null value throws
                    // instead of reaching the presenter.
                    presenter?.onLanguageSelected(it!!)
                }
        )
    }

    override fun showErrorDialog(titleRes: Int, messageRes: Int) {
        activity?.also {
            AlertDialogFactory.Builder()
                    .setCancelable(true)
                    .setTitleResId(titleRes)
                    .setMessageResId(messageRes)
                    .setPositiveButtonResId(StringIds.ok)
                    .setCanceledOnTouchOutside(true)
                    .create(it).show()
        }
        // Runs right after the dialog is shown, not after it is dismissed.
        onLoadData()
    }

    override fun showConfirmDialog(
            titleRes: Int,
            message: DialogArgs,
            positiveListener: DialogInterface.OnClickListener
    ) {
        activity?.also {
            AlertDialogFactory.Builder()
                    .setCancelable(true)
                    .setTitleResId(titleRes)
                    .setMessageText(message.getText(context))
                    .setPositiveButton(StringIds.ok, positiveListener)
                    .setNeutralButtonResId(StringIds.cancel)
                    .setCanceledOnTouchOutside(true)
                    .create(it)
                    .show()
        }
    }

    /**
     * Returns null when the fragment has no context, and the presenter treats only true as
     * available.
     */
    override fun isNetworkAvailable(): Boolean? =
            context?.let { NetworkUtils.isNetworkAvailable(it) }

    override fun close() {
        // The presenter calls this both after translations are fetched and when the login request
        // fails, so the result is RESULT_OK in both cases.
        finishWithResult(Activity.RESULT_OK)
    }

    override fun createMenuAction(): MenuConfig {
        return MenuConfig(
                MenuResources.language_options
        ) { item ->
            when (item.itemId) {
                MenuIds.scroll_to_top -> {
                    contentHelper.scrollToTop()
                    true
                }
                MenuIds.sort_languages -> {
                    presenter?.onToggleSort()
                    true
                }
                else -> false
            }

        }
    }

    override fun createPresenter(): LanguagePresenter =
            LanguageOptionPresenter()

    override fun createView(): LanguageOptionView = this

    override fun getLogTag(): String =
            LanguageOptionFragment::class.java.simpleName

    /**
     * The account screen opens this screen from the start screen too, before any world session exists.
     */
    override fun isSessionRequired(): Boolean = true

    override fun onLoadData() {
        presenter?.initialize(
                SplitInstallManagerFactory.create(requireContext()),
                TranslationManager(session),
                resources,
                Locale.getDefault()
        )
    }
}
