package com.dorrefen.bk.ui.main.background

import app.callback2.Action
import app.errors.SchedulerProvider
import rxutil.DisposableUtils
import ve.q_2
import ze.a_2

class BackgroundCodeExecutor(private val schedulerProvider: SchedulerProvider, private var view: BackgroundView?) {

    private val subscriptions = a_2()

    private fun clearView() {
        view = null
        DisposableUtils.dispose(subscriptions)
    }

    fun handleInBackground(backgroundAction: Action, finishAction: Action?, shouldDisplayLoading: Boolean) {
        // Drops any earlier run before starting, so only the latest background action reaches its
        // finish step.
        DisposableUtils.clear(subscriptions)
        subscriptions.d(q_2.n { emitter ->
            backgroundAction.call()
            emitter.onComplete()
        }.e0(schedulerProvider.secondWidget).R(schedulerProvider.firstWidget)
            .v {
                if (shouldDisplayLoading) view?.showLoading()
            }.r { finishRun(shouldDisplayLoading, finishAction) }
            .t { _ ->
                if (shouldDisplayLoading) view?.hideLoading()
                // The view is released on dispose as well as on error, so no loading UI outlives
                // this run.
                clearView()
            }.a0({ _ -> }, { _ ->
                if (shouldDisplayLoading) view?.hideLoading()
                clearView()
            }))
    }

    /**
     * Loading is hidden before finishAction runs, and then the view is dropped, so later callbacks
     * cannot touch it.
     */
    private fun finishRun(shouldDisplayLoading: Boolean, finishAction: Action?) {
        if (shouldDisplayLoading) {
            view?.hideLoading()
        }
        finishAction?.call()
        clearView()
    }
}
