/*
 * Keeps the chosen icon apart from the stored one until saveSelection writes it through the
 * AppIconsManager given to loadIcons, which has to run before the other calls have any effect.
 * Every change of choice redraws the whole list through the view.
 */
package com.dorrefen.bk.ui.main.gameoptions.appicon

import com.dorrefen.bk.util.appicons.AppIconsManager
import com.dorrefen.bk.util.appicons.AppIconsManager.AppIcon
import mvp.MvpView

class AppIconPresenterImpl : AppIconPresenter {
    private var view: AppIconView? = null
    private var appIconsManager: AppIconsManager? = null
    private var selectedIcon: AppIcon = AppIcon.DEFAULT
    private var icons = listOf<AppIcon>()

    private fun refresh() {
        view?.run {
            clearSections()
            showIcons(icons, selectedIcon)
            applySections()
        }
    }

    override fun saveSelection() {
        appIconsManager?.setAppIcon(selectedIcon)
        view?.closeScreen()
    }

    override fun onCloseRequested() {
        // Before loadIcons the manager is null, so the null result differs from selectedIcon and
        // the discard dialog is shown.
        if ((appIconsManager?.getAppIcon() != selectedIcon)) {
            view?.showDiscardDialog()
        } else {
            view?.markNotStandalone()
        }
    }

    override fun onDestroyView() {
        appIconsManager = null
        view = null
    }

    override fun onIconSelected(selectedItem: AppIcon) {
        selectedIcon = selectedItem
        refresh()
    }

    override fun loadIcons(appIconsManager: AppIconsManager) {
        this.appIconsManager = appIconsManager
        selectedIcon = appIconsManager.getAppIcon()
        // Every icon the enum declares is offered, in declaration order.
        icons = AppIcon.values().toList()
        refresh()
    }

    override fun attach(v: AppIconView) {
        view = v
    }

    override fun attachObserver(view: MvpView) {
        attach(view as AppIconView)
    }
}
