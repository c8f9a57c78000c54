/*
 * Runs an Action on schedulerProvider.secondWidget, then on firstWidget optionally hides a loading
 * indicator and runs a finish Action. Each run first clears earlier subscriptions. Completion and
 * error both clear the view reference, so later runs no longer reach a view.
 */
package com.dorrefen.bk.ui.main.background

import app.callback2.Action
import app.errors.SchedulerProvider
import rxutil.DisposableUtils
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

class BackgroundCodeExecutor(private val schedulerProvider: SchedulerProvider, private var view: BackgroundView?) {

    private val subscriptions = CompositeDisposable()

    private fun clearView() {
        view = null
        DisposableUtils.clear(subscriptions)
    }

    fun handleInBackground(backgroundAction: Action, finishAction: Action?, shouldDisplayLoading: Boolean) {
        // Disposing the previous run here stops its completion and error handlers from running.
        DisposableUtils.clear(subscriptions)
        subscriptions.add(Observable.create<Any> { emitter ->
            backgroundAction.call()
            emitter.onComplete()
        }.subscribeOn(schedulerProvider.secondWidget).observeOn(schedulerProvider.firstWidget)
            .doOnSubscribe {
                if (shouldDisplayLoading) view?.showLoading()
            }.doOnComplete { finishRun(shouldDisplayLoading, finishAction) }
            .doOnError { _ ->
                if (shouldDisplayLoading) view?.hideLoading()
                // A throwing backgroundAction ends here and in the subscriber's error handler;
                // finishAction is not called on failure.
                clearView()
            }.subscribe({ _ -> }, { _ ->
                if (shouldDisplayLoading) view?.hideLoading()
                clearView()
            }))
    }

    private fun finishRun(shouldDisplayLoading: Boolean, finishAction: Action?) {
        if (shouldDisplayLoading) {
            view?.hideLoading()
        }
        finishAction?.call()
        // The view is cleared only after finishAction returns, so it stays set while that action
        // runs.
        clearView()
    }
}
