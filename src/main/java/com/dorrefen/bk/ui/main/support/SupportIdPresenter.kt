/*
 * Presenter that holds the view from attachObserver until onDestroyView, and rebuilds the view's
 * sections for each device id it is given.
 */
package com.dorrefen.bk.ui.main.support

import mvp.MvpView

class SupportIdPresenter : SupportView {
    
    private var view: SupportPresenter? = null
    
    /**
     * Clearing first stops sections from piling up across repeated loads.
     */
    private fun refreshView(deviceId: String) {
        view?.clearSections()
        view?.showError(deviceId)
        view?.addActionsSection(deviceId)
        view?.showSections()
    }
    
    override fun loadDeviceId(deviceId: String) {
        refreshView(deviceId)
    }
    
    override fun attachObserver(view: MvpView?) {
        this.view = view as SupportPresenter?
    }
    
    override fun onDestroyView() {
        this.view = null
    }
}
