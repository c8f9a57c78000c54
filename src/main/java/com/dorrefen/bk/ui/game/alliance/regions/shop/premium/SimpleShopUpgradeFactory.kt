/*
 * An upgrade factory that presents the purchase as unlocking an item, with the same icon and
 * confirm button as the gold variant.
 */
package com.dorrefen.bk.ui.game.alliance.regions.shop.premium

import app.callback2.ResultCallback
import dialog.DialogArgs
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.bk.ui.game.castle.CastleActionController

public class SimpleShopUpgradeFactory(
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
    get() = StringIds.unlock_item

  override val iconResId: Int
    get() = DrawableIds.btn_blue_blue

  override val okButtonResId: Int
    get() = StringIds.upgrade_confirm

  /**
   * Unlike the gold variant, the message takes only the two amounts, the required one first and
   * the player's gold second, and ignores goldSpan. For a price of 30 and 50 gold owned, the
   * arguments are 30 and 50.
   */
  override fun createMessage(
    playerGoldAmount: Int,
    requiredPaymentAmount: Int,
    goldSpan: DialogArgs.DialogArg
  ) = DialogArgs(
      StringIds.unlock_item_message,
      requiredPaymentAmount,
      playerGoldAmount
    )
}
