package com.dorrefen.bk.ui.main.gameoptions.language

import android.content.res.Resources
import app.net.parse.RxNetHandlerFactory
import app.translation.ResourceProvider
import app.view.lifecycle.ViewLifecycle
import com.google.android.play.core.splitinstall.SplitInstallManager
import java.util.Locale

/**
 * Presenter of the language options: lists the languages, confirms a change, installs the
 * language split when needed and applies the locale.
 */
interface LanguagePresenter : ViewLifecycle {
    fun attach(v: LanguageOptionView?)
    fun setNetHandlerFactory(netHandlerFactory: RxNetHandlerFactory)
    fun initialize(splitInstall: SplitInstallManager, locaManager: ResourceProvider, resources: Resources, locale: Locale)
    fun onLanguageSelected(selectedLangCode: String)
    fun onToggleSort()
}
