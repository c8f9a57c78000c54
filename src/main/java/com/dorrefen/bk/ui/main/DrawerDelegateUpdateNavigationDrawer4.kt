package com.dorrefen.bk.ui.main

import zg.a_2

/**
 * Error consumer. The throwable is passed to a_2 with the "DrawerDelegate" tag and not rethrown.
 */
internal object DrawerDelegateUpdateNavigationDrawer4 : Function1<Throwable, Unit> {
  override fun invoke(e: Throwable) {
    a_2.e("DrawerDelegate").e(e)
  }
}
