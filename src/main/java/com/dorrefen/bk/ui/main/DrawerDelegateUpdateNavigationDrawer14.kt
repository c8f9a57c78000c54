package com.dorrefen.bk.ui.main

import zg.a_2

/**
 * Error consumer for a drawer update. It hands the throwable to a_2 and does not rethrow it.
 */
internal object DrawerDelegateUpdateNavigationDrawer14 : Function1<Throwable, Unit> {
  override fun invoke(e: Throwable) {
    a_2.e("DrawerDelegate").e(e)
  }
}
