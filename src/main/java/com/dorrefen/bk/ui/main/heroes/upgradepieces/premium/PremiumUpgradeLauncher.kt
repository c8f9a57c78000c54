/*
 * Shows a gold-cost dialog for upgrading pieces and runs the upgrade once the player confirms it.
 * openUpgradeDialog wraps applyUpgrade in the confirm action, and showPiecesDialog picks the
 * premium popup or the plain alert from a server defaults flag.
 */
package com.dorrefen.bk.ui.main.heroes.upgradepieces.premium

import app.callback2.Action
import android.util.SparseIntArray
import com.dorrefen.bk.model.Player2

class PremiumUpgradeLauncher(private val player: Player2) {

  private fun showPiecesDialog(
    quality: QualityPiecesUpgradeFactory,
    totalGold: Int,
    okAction: Action
  ) {
    // If the defaults object is missing, the plain alert is used.
    if (quality.defaultValues != null && quality.defaultValues.featureAndroidPremiumPopup) {
      quality.displayPremiumUpgradePiecesDialog(player.gold, totalGold, okAction)
    } else {
      quality.displayUpgradePiecesDialog(player.gold, totalGold, okAction)
    }
  }

  fun openUpgradeDialog(premiumUpgradeFactory: QualityPiecesUpgradeFactory) {
    // The upgrade request is sent only when the dialog calls this action.
    val okAction = Action {
      applyUpgrade(premiumUpgradeFactory)
    }

    showPiecesDialog(premiumUpgradeFactory, premiumUpgradeFactory.quality, okAction)
  }

  private fun applyUpgrade(premiumUpgradeFactory: QualityPiecesUpgradeFactory) {
    with(premiumUpgradeFactory) {
      // A null piece map becomes an empty SparseIntArray, so the interactor never receives null.
      interactor.upgradePieces(pieceCounts ?: SparseIntArray(), quality, successAction, failureAction)
    }
  }
}
