/*
 * Sends hero upgrade orders (start, finish, speed up, finish all) to the server in two rounds. The
 * first request always goes out with a gold amount of -1. If its response carries request
 * information and the player's gold is known, an UpgradeHeroData is handed to the dialog callback.
 * That data's okAction resends the same request dictionary and batch flag with the quoted payment
 * amount. If either is missing, successAction runs at once and no second request is made.
 */
package game.modifiers

import app.callback2.Action
import app.callback2.ResultCallback
import app.net.parse.RxNetHandlerFactory
import app.support.StringIds
import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject
import com.dorrefen.bk.model.HeroUpgrade
import com.dorrefen.bk.model.HeroUpgradeList
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.server.BkServerPlayerHeroPieces
import com.dorrefen.bk.model.server.BkServerResponse
import com.dorrefen.bk.model.server.Hero
import com.dorrefen.bk.ui.main.heroes.details.HeroSkillActions
import com.dorrefen.bk.ui.main.playerbuilding.ValueMapBuilder

/**
 * requestService is only passed through to HeroSkillActions and may be null.
 */
class HeroUpgradeManager(private val requestService: RxNetHandlerFactory?) {
  private val heroDetailsRequests = HeroSkillActions()
  /**
   * This is what the confirmation dialog receives; okAction sends the paid follow-up request when
   * invoked.
   */
  data class UpgradeHeroData(val actionName: String, val heroUpgrade: HeroUpgrade?,
                             val playerGoldAmount: Int, val requiredGoldAmount: Int, val okAction: Action)

  /**
   * It holds the string resource id of the message to show.
   */
  data class MessageData(val messageRes: Int)

  /**
   * A null order id throws. Each order id is converted with toInt.
   */
  private fun getUpgradeIds(heroUpgrades: HeroUpgradeList): IntArray =
      heroUpgrades.map { it.orderId }.map { it!!.toInt() }.toIntArray()

  /**
   * Every first and follow-up request passes through here, with goldToSpend as the only value that
   * differs between the two rounds.
   */
  private fun sendRequest(goldToSpend: Int, requestDictionary: String, batchFlag: String,
                          successAction: ResultCallback<BkServerResponse>) {
    heroDetailsRequests.requestHeroUpgrades(requestService, goldToSpend, requestDictionary,
        batchFlag, successAction)
  }

  /**
   * batchFlag defaults to "single"; only finishAll passes "batch".
   */
  private fun sendUpgradeAction(actionName: String, requestDictionary: String, upgrade: HeroUpgrade?,
                                mainPlayer: Player2?, upgradeDialogAction: ResultCallback<UpgradeHeroData>,
                                successAction: Action, batchFlag: String = "single") {
    // The manager is passed as scope so the companion can send the follow-up request through this
    // same instance.
    sendRequest(-1, requestDictionary, batchFlag) { response ->
      onUpgradeResponse(mainPlayer, upgradeDialogAction, actionName, upgrade, successAction,
          this, requestDictionary, batchFlag, response)
    }
  }

  /**
   * All upgrades in the list are finished together; a null upgradeSpeed is sent as -1, and no
   * single upgrade goes into the dialog data.
   */
  fun finishAll(heroUpgrades: HeroUpgradeList, upgradeSpeed: Int?, mainPlayer: Player2?,
                upgradeDialogAction: ResultCallback<UpgradeHeroData>, successAction: Action) {
    // The let only forwards to getUpgradeIds, which throws if any order id is null.
    val flags = heroUpgrades.let { getUpgradeIds(it) }
    val requestDictionary = ValueMapBuilder().setValues("finish", flags, upgradeSpeed ?: -1).describe()!!

    sendUpgradeAction("finish_all", requestDictionary, null, mainPlayer, upgradeDialogAction, successAction,
        "batch")
  }

  /**
   * The request is "finish" when the upgrade exists and canBeUpgraded(heroUpgrades) is true. In
   * every other case, including a null upgrade, it is "speedup", and the id array then holds one
   * null.
   */
  fun finishOrSpeedUp(upgrade: HeroUpgrade?, heroUpgrades: HeroUpgradeList, mainPlayer: Player2?,
                      upgradeDialogAction: ResultCallback<UpgradeHeroData>, successAction: Action) {
    val id = upgrade?.orderId
    if (upgrade != null && upgrade.canBeUpgraded(heroUpgrades)) {
      val requestDictionary = ValueMapBuilder()
          .setFlags("finish", arrayOf(id?.toInt()))
          .describe()!!

      sendUpgradeAction("finish", requestDictionary, upgrade, mainPlayer, upgradeDialogAction, successAction)
    } else {
      val requestDictionary = ValueMapBuilder()
          .setFlags("speedup", arrayOf(id?.toInt()))
          .describe()!!
      sendUpgradeAction("speedup", requestDictionary, upgrade, mainPlayer, upgradeDialogAction,
          successAction)
    }
  }

  fun startUpgrade(nextUpgradeHero: AbstractUpgradableBuildingModelObject, mainPlayer: Player2?,
                   upgradeDialogAction: ResultCallback<UpgradeHeroData>, successAction: Action) {
    // The request carries the next upgrade object's id under "start".
    val requestDictionary = ValueMapBuilder().setFlags("start", arrayOf(nextUpgradeHero.id)).describe()!!

    sendUpgradeAction("start", requestDictionary, null, mainPlayer, upgradeDialogAction, successAction)
  }

  /**
   * If no upgrade hero exists or the pieces are short, a heroUpgradeUnavailable message is shown
   * and nothing is sent.
   */
  fun upgradeHero(hero: Hero?, heroUpgrades: HeroUpgradeList, mainPlayer: Player2?,
                  playerHeroPiecesList: List<*>,
                  upgradeDialogAction: ResultCallback<UpgradeHeroData>,
                  messageDialogAction: ResultCallback<MessageData>, successAction: Action) {
    val upgradeHero = hero?.getHeroForUpgrade(heroUpgrades)
    // Only BkServerPlayerHeroPieces elements are counted; other list entries are ignored.
    if (upgradeHero == null || !upgradeHero.hasEnoughPieces(playerHeroPiecesList.filterIsInstance<BkServerPlayerHeroPieces>()))
      messageDialogAction.accept(MessageData(StringIds.heroUpgradeUnavailable))
    else
      startUpgrade(upgradeHero, mainPlayer, upgradeDialogAction, successAction)
  }

  companion object {
    /**
     * For example, with player gold 500 and paymentAmount 120, the dialog gets gold 500, required
     * 120, and an okAction that sends 120. Gold is not compared with the cost here.
     */
    private fun onUpgradeResponse(mainPlayer: Player2?, upgradeDialogAction: ResultCallback<UpgradeHeroData>, actionName: String, heroUpgrade: HeroUpgrade?, successAction: Action, scope: HeroUpgradeManager, requestDictionary: String, batchFlag: String, bkServerResponse: BkServerResponse) {
      val requestInformation = bkServerResponse.requestInformation
      val playerGoldAmount = mainPlayer?.gold

      if (requestInformation == null || playerGoldAmount == null) {
        successAction.call()
      } else {
        val requiredGoldAmount = requestInformation.paymentAmount
        // The follow-up request is deferred; it is sent only if the dialog invokes okAction.
        val okAction = Action { requestWithSuccess(scope, requiredGoldAmount, requestDictionary, batchFlag, successAction) }
        upgradeDialogAction.accept(UpgradeHeroData(actionName, heroUpgrade, playerGoldAmount, requiredGoldAmount, okAction))
      }
    }

    private fun requestWithSuccess(scope: HeroUpgradeManager, requiredGoldAmount: Int, requestDictionary: String, batchFlag: String, successAction: Action) {
      scope.sendRequest(requiredGoldAmount, requestDictionary, batchFlag) { bkServerResponse -> notifySuccess(successAction, bkServerResponse) }
    }

    /**
     * The response is ignored; any answer to the paid request counts as success.
     */
    private fun notifySuccess(successAction: Action, bkServerResponse: BkServerResponse?) {
      successAction.call()
    }
  }
}
