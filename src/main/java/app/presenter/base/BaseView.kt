package app.presenter.base

import app.view.lifecycle.ViewLifecycle
import com.dorrefen.bk.ext.ResourceManager

/**
 * Presenter of the registration instructions: setListener shows the first step, onStart moves one
 * step forward and onStop one step back.
 */
interface BaseView : ViewLifecycle {

    fun onStart()

    fun onStop()

    fun setListener(resManager: ResourceManager)
}
