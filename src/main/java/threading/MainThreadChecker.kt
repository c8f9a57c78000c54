package threading

import android.os.Looper
import io.reactivex.Observer
import io.reactivex.disposables.Disposables

/**
 * Checks that a view observable is subscribed on the main thread.
 */
object MainThreadChecker {

    /**
     * Returns true on the main thread. Elsewhere the observer gets an empty subscription and an
     * error, and false is returned.
     */
    @JvmStatic
    fun checkMainThread(observer: Observer<*>): Boolean {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            observer.onSubscribe(Disposables.empty())
            observer.onError(IllegalStateException(
                "Expected to be called on the main thread but was " + Thread.currentThread().name))
            return false
        }
        return true
    }
}
