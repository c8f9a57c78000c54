/*
 * Holds what an alliance shop upgrade needs, namely the listener, the price and the callbacks, and
 * shows its gold confirmation dialog. Subclasses supply the title, icon, button text and message.
 * showDialog builds the title and message arguments and passes a gold label argument into
 * createMessage. Each public method then sends them to one of two dialog kinds on the castle
 * controller, and if castle is null neither dialog appears.
 */
package com.dorrefen.bk.ui.game.alliance.regions.shop.premium

import app.callback2.Action
import app.callback2.ResultCallback
import dialog.DialogArgs
import app.support.StringIds
import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.bk.ui.game.castle.CastleActionController
import ui.goldpopup.GoldPopUp

abstract class AbstractAllianceShopUpgradeFactory(
  val interactor: PremiumShopListener,
  val castle: CastleActionController?,
  val defaultValues: DefaultValues?,
  val goldAmount: Int,
  val successAction: ResultCallback<Any?>,
  val failureAction: (Throwable) -> Unit
) {

  abstract val titleResId: Int
  abstract val iconResId: Int
  abstract val okButtonResId: Int
  abstract fun createMessage(
    playerGoldAmount: Int,
    requiredPaymentAmount: Int,
    goldSpan: DialogArgs.DialogArg
  ): DialogArgs

  private fun showDialog(
    playerGoldAmount: Int,
    requiredPaymentAmount: Int,
    function: (DialogArgs, DialogArgs) -> Unit
  ) {
    function(
      DialogArgs(titleResId),
      createMessage(
        playerGoldAmount,
        requiredPaymentAmount,
        DialogArgs.DialogArg(StringIds.gold)
      )
    )
  }

  fun showLegacyDialog(
    playerGoldAmount: Int,
    requiredPaymentAmount: Int,
    okAction: Action
  ) {
    showDialog(playerGoldAmount, requiredPaymentAmount) { title, message ->
      castle?.showAlert(title, message, requiredPaymentAmount, okAction)
    }
  }

  fun showPremiumDialog(
    playerGoldAmount: Int,
    requiredPaymentAmount: Int,
    okAction: Action
  ) {
    showDialog(playerGoldAmount, requiredPaymentAmount) { title, message ->
      castle?.showSpeedUpPaymentDialogLocalized(
        title,
        message,
        playerGoldAmount,
        GoldPopUp.ActionButton(iconResId, okButtonResId, 0, false),
        GoldPopUp.ActionButton(
          iconResId,
          okButtonResId,
          requiredPaymentAmount,
          playerGoldAmount >= requiredPaymentAmount
        )
      ) { okAction.call() }
    }
  }
}
