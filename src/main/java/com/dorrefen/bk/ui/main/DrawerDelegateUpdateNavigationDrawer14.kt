package com.dorrefen.bk.ui.main

import timber.log.Timber

/**
 * Error consumer for a drawer update. It hands the throwable to Timber and does not rethrow it.
 */
internal object DrawerDelegateUpdateNavigationDrawer14 : Function1<Throwable, Unit> {
  override fun invoke(e: Throwable) {
    Timber.tag("DrawerDelegate").e(e)
  }
}
