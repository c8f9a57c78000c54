/*
 * Function object that logs any Throwable it receives under the LoginHelper tag.
 */
package com.dorrefen.bk.ui.start

import app.log.Logger

internal object LoginHelperRequestLoginClosure3 : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        logFailure(t)
    }

    fun logFailure(t: Throwable) {
        Logger.tag("LoginHelper").logThrowable(t)
    }
}
