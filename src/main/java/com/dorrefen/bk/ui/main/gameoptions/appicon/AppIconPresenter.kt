package com.dorrefen.bk.ui.main.gameoptions.appicon

import app.view.lifecycle.ViewLifecycle
import com.dorrefen.bk.util.appicons.AppIconsManager
import com.dorrefen.bk.util.appicons.AppIconsManager.AppIcon

/**
 * Presenter of the app icon options: keeps the chosen icon until it is saved.
 */
interface AppIconPresenter : ViewLifecycle {
    fun attach(v: AppIconView)
    fun loadIcons(appIconsManager: AppIconsManager)
    fun onIconSelected(selectedItem: AppIcon)
    fun onCloseRequested()
    fun saveSelection()
}
