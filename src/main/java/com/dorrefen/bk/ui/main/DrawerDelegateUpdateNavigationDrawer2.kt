package com.dorrefen.bk.ui.main

import zg.a_2

/**
 * Error consumer. The throwable goes to a_2 under the "DrawerDelegate" tag and is not rethrown.
 */
internal object DrawerDelegateUpdateNavigationDrawer2 : Function1<Throwable, Unit> {
  override fun invoke(e: Throwable) {
    a_2.e("DrawerDelegate").e(e)
  }
}
