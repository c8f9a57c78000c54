/*
 * Holds everything needed for one piece upgrade and can show its confirmation dialog in two
 * styles. Both styles share showDialog, so the title and cost text are the same. Only the castle
 * screen's dialog differs. The interactor, piece counts, quality and callbacks are public because
 * PremiumUpgradeLauncher reads them to send the upgrade request.
 */
package com.dorrefen.bk.ui.main.heroes.upgradepieces.premium

import app.callback2.Action
import android.util.SparseIntArray
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.bk.ui.game.castle.CastleActionController
import ui.goldpopup.GoldPopUp
import dialog.DialogArgs

class QualityPiecesUpgradeFactory(
  val interactor: QualityPiecesUpgradeCallback,
  val castleScreen: CastleActionController?,
  val defaultValues: DefaultValues?,
  val pieceCounts: SparseIntArray?,
  val quality: Int,
  val successAction: () -> Unit,
  val failureAction: (Throwable) -> Unit
) {

  /**
   * Builds the title and body arguments once and passes them to f, so each display variant only
   * chooses which castle screen dialog shows them.
   */
  private fun showDialog(
    playerGoldAmount: Int,
    requiredPaymentAmount: Int,
    f: (DialogArgs, DialogArgs) -> Unit
  ) {
    val superTitle = DialogArgs(StringIds.upgradePiecesTitle)
    // The same gold argument is shared by both amounts in the message
    val goldArg = DialogArgs.DialogArg(StringIds.gold)
    // The body puts the cost first and the player's gold second, each followed by the gold label.
    val superBody = DialogArgs(
      StringIds.upgradePiecesCost,
      requiredPaymentAmount,
      goldArg,
      playerGoldAmount,
      goldArg
    )
    f.invoke(superTitle, superBody)
  }

  fun displayPremiumUpgradePiecesDialog(
    playerGoldAmount: Int,
    requiredPaymentAmount: Int,
    okAction: Action
  ) {
    // The button's last flag is true only when the player's gold covers the cost. For example, 40
    // gold against a cost of 50 gives false. A null castleScreen shows nothing, so okAction never
    // runs.
    showDialog(playerGoldAmount, requiredPaymentAmount) { superTitle, superBody ->
      castleScreen?.showSpeedUpPaymentDialogLocalized(
        superTitle,
        superBody,
        playerGoldAmount,
        GoldPopUp.ActionButton(
          DrawableIds.upgradeButtonIcon,
          StringIds.upgradeButtonText,
          goldCost = requiredPaymentAmount,
          (playerGoldAmount >= requiredPaymentAmount)
        ),
        null
      ) {
        // The upgrade is triggered only from this dialog callback.
        okAction.call()
      }
    }
  }

  fun displayUpgradePiecesDialog(
    playerGoldAmount: Int,
    requiredPaymentAmount: Int,
    okAction: Action
  ) {
    // With a null castleScreen, no alert appears and okAction is never invoked.
    showDialog(playerGoldAmount, requiredPaymentAmount) { superTitle, superBody ->
      castleScreen?.showAlert(superTitle, superBody, requiredPaymentAmount, okAction)
    }
  }
}
