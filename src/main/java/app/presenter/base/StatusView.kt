package app.presenter.base

import mvp.MvpView

/**
 * The registration instructions screen, which the presenter tells which step to show.
 */
interface StatusView : MvpView {

    fun showMessage(current: Int, lastStep: Int, stepUrl: String)
}
