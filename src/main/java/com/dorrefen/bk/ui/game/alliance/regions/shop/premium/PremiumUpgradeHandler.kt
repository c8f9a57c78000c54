/*
 * Runs an upgrade purchase. startUpgrade shows the factory's confirmation dialog, using the
 * factory's goldAmount as the price. Only the dialog's OK action calls requestUpgrade, which
 * passes the price and the callbacks to the factory's listener.
 */
package com.dorrefen.bk.ui.game.alliance.regions.shop.premium

import app.callback2.Action
import com.dorrefen.bk.model.Player2

public class PremiumUpgradeHandler(private val player: Player2) {

  fun startUpgrade(premiumUpgradeFactory: AbstractAllianceShopUpgradeFactory) {
    val action = Action { requestUpgrade(premiumUpgradeFactory) }
    showUpgradeDialog(
      premiumUpgradeFactory,
      premiumUpgradeFactory.goldAmount,
      action
    )
  }

  private fun showUpgradeDialog(
    premiumUpgradeFactory: AbstractAllianceShopUpgradeFactory,
    requiredPaymentAmount: Int,
    okAction: Action
  ) {

    // The legacy dialog is used unless featureAndroidPremiumPopup is exactly true, so null
    // defaults or a null flag also lead to the legacy one.
    if (premiumUpgradeFactory.defaultValues?.featureAndroidPremiumPopup != true) {
      premiumUpgradeFactory.showLegacyDialog(
        player.gold,
        requiredPaymentAmount,
        okAction
      )
    } else {
      premiumUpgradeFactory.showPremiumDialog(
        player.gold,
        requiredPaymentAmount,
        okAction
      )
    }
  }

  private fun requestUpgrade(premiumUpgradeFactory: AbstractAllianceShopUpgradeFactory) {
    premiumUpgradeFactory.interactor.onPremiumSelected(
      premiumUpgradeFactory.goldAmount,
      premiumUpgradeFactory.successAction,
    ) { premiumUpgradeFactory.failureAction(it as Throwable) }
  }
}
