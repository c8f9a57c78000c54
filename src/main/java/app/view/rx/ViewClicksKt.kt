@file:JvmName("ViewUtils")

package app.view.rx

import android.view.View
import io.reactivex.Observable

/**
 * Returns an [Observable] that emits [Unit] each time this [View] is clicked.
 *
 * Subscribing replaces the view's click listener; disposing the subscription clears it again.
 */

fun View.clicks(): Observable<Unit> {
    // Each call builds a new observable; the listener is only installed when a subscriber arrives.
    return ViewClickObservable(this)
}
