package com.dorrefen.bk.ui.main

import timber.log.Timber

/**
 * Error consumer. The throwable is passed to Timber with the "DrawerDelegate" tag and not rethrown.
 */
internal object DrawerDelegateUpdateNavigationDrawer4 : Function1<Throwable, Unit> {
  override fun invoke(e: Throwable) {
    Timber.tag("DrawerDelegate").e(e)
  }
}
