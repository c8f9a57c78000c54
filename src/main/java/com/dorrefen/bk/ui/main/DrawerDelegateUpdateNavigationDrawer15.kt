package com.dorrefen.bk.ui.main

/**
 * Runs updateAchievementsItem on the delegate each time it is invoked.
 */
internal class DrawerDelegateUpdateNavigationDrawer15 (private val receiver: DrawerDelegate) : Function0<Unit> {
  override fun invoke() {
    this.receiver.updateAchievementsItem()
  }
}
