/*
 * An upgrade factory that asks to spend gold under the generic dialog title, with the
 * upgrade-confirm button.
 */
package com.dorrefen.bk.ui.game.alliance.regions.shop.premium

import app.callback2.ResultCallback
import dialog.DialogArgs
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.bk.ui.game.castle.CastleActionController

public class GoldShopUpgradeFactory(
  interactor: PremiumShopListener,
  castle: CastleActionController?,
  defaultValues: DefaultValues?,
  goldAmount: Int,
  successAction: ResultCallback<Any?>,
  failureAction: (Throwable) -> Unit
) : AbstractAllianceShopUpgradeFactory(
    interactor,
    castle,
    defaultValues,
    goldAmount,
    successAction,
    failureAction
  ) {

  override val titleResId: Int
    get() = StringIds.dialog_title

  override val iconResId: Int
    get() = DrawableIds.btn_blue_blue

  override val okButtonResId: Int
    get() = StringIds.upgrade_confirm

  /**
   * The message gets four arguments: the required amount and then the player's gold, each followed
   * by the gold label. For a price of 30 and 50 gold owned, that gives 30, gold, 50, gold.
   */
  override fun createMessage(
    playerGoldAmount: Int,
    requiredPaymentAmount: Int,
    goldSpan: DialogArgs.DialogArg
  ) = DialogArgs(
      StringIds.gold_upgrade_message,
      requiredPaymentAmount,
      goldSpan,
      playerGoldAmount,
      goldSpan
    )
}
