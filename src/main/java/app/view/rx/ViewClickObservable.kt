/*
 * Turns clicks on one view into an RxJava stream of Unit by installing a listener on subscribe and
 * removing it on dispose.
 */
package app.view.rx

import android.view.View
import io.reactivex.android.MainThreadDisposable
import io.reactivex.Observable
import io.reactivex.Observer
import threading.MainThreadChecker

internal class ViewClickObservable(private val view: View) : Observable<Unit>() {
    override fun subscribeActual(observer: Observer<in Unit>) {
        if (!MainThreadChecker.checkMainThread(observer)) {
            return
        }

        val clickListener = ClickListener(view, observer)
        // The disposable is handed over before the listener is installed, and installing it
        // replaces any click listener the view already had.
        observer.onSubscribe(clickListener)

        view.setOnClickListener(clickListener)
    }

    private class ClickListener(
        private val view: View,
        private val observer: Observer<in Unit>
    ) : MainThreadDisposable(), View.OnClickListener {
        override fun onClick(v: View) {
            if (!isDisposed()) {
                observer.onNext(Unit)
            }
        }

        override fun onDispose() {
            view.setOnClickListener(null)
        }
    }
}
