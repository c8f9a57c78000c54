package com.dorrefen.bk.ui.main

import timber.log.Timber

/**
 * Error consumer. The throwable goes to Timber under the "DrawerDelegate" tag and is not rethrown.
 */
internal object DrawerDelegateUpdateNavigationDrawer2 : Function1<Throwable, Unit> {
  override fun invoke(e: Throwable) {
    Timber.tag("DrawerDelegate").e(e)
  }
}
