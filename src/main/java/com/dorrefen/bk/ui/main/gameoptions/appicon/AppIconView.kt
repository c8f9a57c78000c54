package com.dorrefen.bk.ui.main.gameoptions.appicon

import com.dorrefen.bk.util.appicons.AppIconsManager.AppIcon
import mvp.MvpView

/**
 * The app icon options screen as its presenter drives it.
 */
interface AppIconView : MvpView {
    fun clearSections()
    fun showIcons(items: List<AppIcon>, selectedItem: AppIcon)
    fun applySections()
    fun showDiscardDialog()
    fun markNotStandalone()
    fun closeScreen()
}
