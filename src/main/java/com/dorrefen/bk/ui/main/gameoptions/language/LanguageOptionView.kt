package com.dorrefen.bk.ui.main.gameoptions.language

import android.content.DialogInterface
import dialog.DialogArgs
import mvp.MvpView
import java.util.Locale

/**
 * The language options screen as its presenter drives it.
 */
interface LanguageOptionView : MvpView {
    fun showLanguages(languagesArray: Array<String>, index: Int)
    fun showConfirmDialog(titleRes: Int, message: DialogArgs, positiveListener: DialogInterface.OnClickListener)
    fun showErrorDialog(titleRes: Int, messageRes: Int)
    fun applyLocale(locale: Locale)
    fun isNetworkAvailable(): Boolean?
    fun close()
    /** Progress while languages load (the base fragment's loading view). */
    fun showLoading()
    fun hideLoading()
}
