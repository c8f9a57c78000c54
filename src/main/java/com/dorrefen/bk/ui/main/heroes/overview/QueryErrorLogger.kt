/*
 * Function object that logs each Throwable it receives under the LordOverviewPresenter tag.
 */
package com.dorrefen.bk.ui.main.heroes.overview

import app.log.Logger

object QueryErrorLogger : (Throwable) -> Unit {
    private fun logError(e: Throwable) {
        Logger.tag("LordOverviewPresenter").e(e)
    }

    override fun invoke(p1: Throwable) = logError(p1)
}
