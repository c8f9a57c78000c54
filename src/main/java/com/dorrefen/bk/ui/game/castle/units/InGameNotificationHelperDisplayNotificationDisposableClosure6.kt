/*
 * A singleton function object that logs any throwable at error level under the
 * "InGameNotificationHelper" tag.
 */
package com.dorrefen.bk.ui.game.castle.units

import app.log.Logger

internal object InGameNotificationHelperDisplayNotificationDisposableClosure6 : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Logger.tag("InGameNotificationHelper").e(error)
    }
}
