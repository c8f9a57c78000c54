/*
 * Runs three gold-backed request chains for castle buildings: starting an upgrade, speeding up or
 * finishing, and finishing a building. Each public entry point builds an action dictionary for the
 * habitat. It then either sends it at a price already held by the factory, or sends it at cost -1
 * and reads the price from the response's requestInformation.paymentAmount. When the premium-popup
 * flag in defaultValues is set, a GoldPopUp choice is shown through the controller and the chosen
 * button's goldCost drives the follow-up request. Otherwise the factory's own method gets the
 * player's gold, the price and a deferred Action. The final responses are reported to listeners on
 * the factory, which carries all per-request state.
 */
package com.dorrefen.bk.ui.game.castle

import app.callback2.Action
import app.callback2.ResultCallback
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.server.BkServerResponse
import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.bk.ui.game.castle.speedupfactories.SpeedupFactory
import com.dorrefen.bk.ui.game.castle.speedupfactories.UpgradeState
import app.upgrade.PremiumFinishFactory
import ui.goldpopup.GoldPopUp
import app.net.parse.ActionDictionaryBuilder
import app.support.StringIds
import app.city.PremiumUpgradeFactory

/**
 * Premium (gold) actions for castle buildings: starting upgrades, speeding up and finishing,
 * including the gold pop-up handling and the follow-up requests.
 *
 * State that has to survive a request is kept in the factory passed to each method.
 */
class CastlePremiumActions(
    private val defaultValues: DefaultValues?,
    private val habitat: OwnedHabitat?,
    private val player: Player2,
    private val callbacks: CastleActionController?
) {

    /**
     * Starts a (presumed) premium upgrade action
     *
     * @param builder the builder to track state from one request to the next
     */
    fun startUpgrade(builder: PremiumUpgradeFactory) {
        val actionContext = builder.name
        // The !! throws if habitat is null, so this entry point needs a habitat. speedUp and
        // finishBuilding instead do nothing when it is missing.
        val actionDictionary = ActionDictionaryBuilder()
                .addAction(habitat!!.id2, "start", actionContext)
                .build()

        // A positive level is used directly as the price. Zero or less sends a request at cost -1
        // first, and onUpgradeResponse then takes the price from the server's answer.
        if (builder.level > 0) {
            // Only the non-popup branch of applyUpgrade passes this action on, to moveTo. With the
            // popup, the chosen button builds its own request instead.
            val action = Action { sendUpgradeAction(builder, actionDictionary) }
            applyUpgrade(builder, builder.level, action)
        } else {
            // The dictionary string is captured so the follow-up request reuses the same "start"
            // action once the price is known.
            builder.status.addOption(-1, actionDictionary, ResultCallback<BkServerResponse?> { response ->
                onUpgradeResponse(this, builder, actionDictionary, response)
            }, builder.alliance)
        }
    }

    /**
     * Sends request to start upgrade (from action), requesting the user's permission if the upgrade will cost gold.
     */
    private fun applyUpgrade(builder: PremiumUpgradeFactory, paymentAmount: Int, startAction: Action) {
        // A null defaultValues counts as the flag being off, so the factory's moveTo handles the
        // gold check.
        val showDialogs = defaultValues != null && defaultValues.featureAndroidPremiumPopup
        if (!showDialogs) {
            builder.moveTo(player.gold, paymentAmount, startAction)
        } else {
            startUpgradeWithPremium(builder, paymentAmount)
        }
    }

    /**
     * Sends request to start upgrade (from result of first request), requesting the user's permission if the upgrade will cost gold.
     * Uses the GoldPopUps.
     */
    private fun startUpgradeWithPremium(builder: PremiumUpgradeFactory, paymentAmount: Int) {

        // Recomputed here although applyUpgrade only calls this method when the flag is true. If
        // it were false nothing would be shown or sent.
        val showDialogs = defaultValues != null && defaultValues.featureAndroidPremiumPopup
        val inGameGold = player.gold

        // Runs with whichever button the player picks. That button's action names and goldCost
        // become the next request in sendUpgradeStartBatch.
        val sendStartBatch = ResultCallback<GoldPopUp.ActionButton> { actionButton ->
            sendUpgradeStartBatch(
                    this,
                    builder,
                    actionButton)
        }

        if (showDialogs) {
            // Second button: instant finish at three times the price, a disabled speed-up at twice the price,
            // or a plain start without gold
            val instantFinishButton: GoldPopUp.ActionButton
            // For a price of 10, an active builder offers "finish" for 30 gold, enabled. A visible
            // one offers a disabled speed-up for 20. Otherwise it offers a disabled "start" for 0.
            if (builder.isActive) {
                instantFinishButton = GoldPopUp.ActionButton(builder.y, StringIds.finish, paymentAmount * 3, true, "immediate")
            } else if (builder.isVisible) {
                instantFinishButton = GoldPopUp.ActionButton(builder.count, StringIds.speedUp, paymentAmount * 2, false, "immediate")
            } else {
                instantFinishButton = GoldPopUp.ActionButton(builder.count, StringIds.speedUp, 0, false, "start")
            }

            // Without a controller, no dialog appears and the upgrade chain stops here without
            // reporting a result.
            if (callbacks != null) {
                // The start button is enabled only when gold covers the price. With 8 gold and a
                // price of 10 it is shown disabled.
                val standardFinishButton = GoldPopUp.ActionButton(builder.x, StringIds.start, paymentAmount, inGameGold >= paymentAmount, "start")
                callbacks.showSpeedUpPayment(builder.region, inGameGold, standardFinishButton, instantFinishButton, sendStartBatch)
            }
        }
    }

    /**
     * Builds a fresh dictionary holding one entry per action name on the chosen button, all in the
     * builder's context. When the habitat is null, nothing is sent.
     */
    private fun sendUpgradeStartBatch(premiumActions: CastlePremiumActions, builder: PremiumUpgradeFactory, actionButton: GoldPopUp.ActionButton) {
        if (premiumActions.habitat != null) {
            val actionContext = builder.name

            val actionDictionary = ActionDictionaryBuilder()

            val actions = actionButton.actions
            for (action in actions) {
                actionDictionary.addAction(premiumActions.habitat.id2, action, actionContext)
            }
            // The button's goldCost is sent as the price, so the popup's multiplied amounts, such
            // as 3x for finish, are what the request carries.
            builder.status.addOption(actionButton.goldCost, actionDictionary.build(), ResultCallback<BkServerResponse?> { response -> premiumActions.onUpgradeStartResponse(builder, response) },
                    builder.alliance)
        }
    }

    /**
     * Handles the answer to the cost -1 request. A response with requestInformation supplies the
     * price; a missing response or missing information ends the chain as a failure.
     */
    private fun onUpgradeResponse(premiumActions: CastlePremiumActions, builder: PremiumUpgradeFactory, actionDictionary: String, baseResponse: BkServerResponse?) {
        val information = baseResponse?.requestInformation
        if (information != null) {
            // Gold the server charges for the action
            val paymentAmount = information.paymentAmount
            // The follow-up resends the same dictionary at the price the server quoted, through
            // sendUpgradeBatch.
            val startAction = Action { sendUpgradeBatch(builder, paymentAmount, actionDictionary) }
            premiumActions.applyUpgrade(builder, paymentAmount, startAction)
        } else {
            // Reports false to the factory's listener. A locked builder additionally gets a
            // message through the controller.
            builder.player.onResult(java.lang.Boolean.valueOf(false))
            if (builder.isLocked) {
                // With no controller the message is skipped, but the false result has already been
                // reported.
                val callbacks = premiumActions.callbacks ?: return
                callbacks.showMessage(builder.id)
            }
        }
    }

    /**
     * Uses builder.level as the price, the same positive value that made startUpgrade skip the
     * price request.
     */
    private fun sendUpgradeAction(builder: PremiumUpgradeFactory, actionDictionary: String) {
        builder.status.addOption(builder.level, actionDictionary, ResultCallback<BkServerResponse?> { response -> onUpgradeActionResponse(builder, response) },
                builder.alliance)
    }

    /**
     * Reports true without reading the response. onUpgradeActionResponse and
     * onUpgradeBatchResponse do the same for their requests.
     */
    private fun onUpgradeStartResponse(builder: PremiumUpgradeFactory, baseResponse: BkServerResponse?) {
        builder.player.onResult(java.lang.Boolean.valueOf(true))
    }

    private fun sendUpgradeBatch(builder: PremiumUpgradeFactory, paymentAmount: Int, actionDictionary: String) {
        builder.status.addOption(paymentAmount, actionDictionary, ResultCallback<BkServerResponse?> { response -> onUpgradeBatchResponse(builder, response) },
                builder.alliance)
    }

    private fun onUpgradeActionResponse(builder: PremiumUpgradeFactory, baseResponse: BkServerResponse?) {
        builder.player.onResult(java.lang.Boolean.valueOf(true))
    }

    private fun onUpgradeBatchResponse(builder: PremiumUpgradeFactory, baseResponse: BkServerResponse?) {
        builder.player.onResult(java.lang.Boolean.valueOf(true))
    }

    /**
     * Executes a speedup, finish, or some combination
     */
    fun speedUp(builder: SpeedupFactory) {

        // Both the controller and the habitat are required; if either is null the call does
        // nothing.
        if (callbacks != null && habitat != null) {

            // isFree decides the request type for the finish path: "single" when true, "batch"
            // when false.
            val hasUpgrade = builder.isFree
            val actionContext = builder.name

            // Only a builder that is neither free nor instant takes the speed-up path. Every other
            // combination sends a "finish" action.
            if (!hasUpgrade && !builder.isInstant) {
                // Speedup
                val speedUpDictionary = ActionDictionaryBuilder()
                        .addAction(habitat.id2, "speedup", actionContext)
                        .build()

                // A positive level is the known speed-up price. Otherwise the request at cost -1
                // asks the server for it, and the answer goes to onSpeedUpResponse.
                if (builder.level > 0) {
                    speedUpWithDictionary(builder, speedUpDictionary, builder.level)
                } else {
                    builder.speedupCallbacks.onSpeedupFinished(-1, speedUpDictionary, "batch",
                            ResultCallback<BkServerResponse?> { response-> onSpeedUpResponse(this, builder, speedUpDictionary, response) },
                            builder.cancelListener)
                }
            } else {
                // Finish
                val finishRequestAction = if (hasUpgrade) "single" else "batch"

                val finishDictionary = ActionDictionaryBuilder()
                        .addAction(habitat.id2, "finish", actionContext)
                        .build()

                // A positive targetLevel is the finish price. Otherwise the server is asked at
                // cost -1 and onBatchSpeedUpResponse handles the answer.
                if (builder.targetLevel > 0) {
                    val amount = builder.targetLevel
                    // The request type chosen above is captured so the follow-up keeps "single" or
                    // "batch".
                    val followUp = Action { sendSpeedUpFollowUp(builder, amount, finishDictionary, finishRequestAction) }
                    applyFinishSpeedUp(builder, amount, followUp)
                } else {
                    builder.speedupCallbacks.onSpeedupFinished(-1, finishDictionary, finishRequestAction,
                            ResultCallback<BkServerResponse?> { response-> onBatchSpeedUpResponse(this, builder, finishDictionary, finishRequestAction, response) },
                            builder.cancelListener)
                }
            }
        }
    }

    /**
     * Both finish routes, known price and server-quoted price, meet here. The dialog offers a
     * speed-up at 0 gold (disabled) and a finish at the full price, enabled only when affordable.
     */
    private fun applyFinishSpeedUp(builder: SpeedupFactory, paymentAmount: Int, finishAction: Action) {
        if (callbacks != null) {
            val showDialogs = defaultValues != null && defaultValues.featureAndroidPremiumPopup
            val inGameGold = player.gold
            if (showDialogs) {
                val speedUpButton = GoldPopUp.ActionButton(builder.minLevel, StringIds.speedUp, 0, false, "speedup")
                val finishButton = GoldPopUp.ActionButton(builder.maxLevel, StringIds.finish, paymentAmount, inGameGold >= paymentAmount, "finish")
                showSpeedUpDialog(builder, speedUpButton, finishButton)
            } else {
                // Without the popup, the factory's startSpeedup gets the gold, the price, the
                // deferred finish request and its upgrade listener.
                builder.startSpeedup(inGameGold, paymentAmount, finishAction, builder.upgradeListener)
            }
        }
    }

    /**
     * Used when canSpeedUp is true. For a price of 15 the dialog offers a speed-up at 15 (enabled
     * if affordable) and a finish at 30, always disabled.
     */
    private fun applySingleSpeedUp(builder: SpeedupFactory, paymentAmount: Int, speedUpAction: Action) {
        if (callbacks != null) {
            val showDialogs = defaultValues != null && defaultValues.featureAndroidPremiumPopup
            val inGameGold = player.gold
            if (showDialogs) {
                val speedUpButton = GoldPopUp.ActionButton(builder.minLevel, StringIds.speedUp, paymentAmount, inGameGold >= paymentAmount, "speedup")
                val rushUpButton = GoldPopUp.ActionButton(builder.maxLevel, StringIds.finish, paymentAmount * 2, false, "finish")
                showSpeedUpDialog(builder, speedUpButton, rushUpButton)
            } else {
                builder.speedUp(inGameGold, paymentAmount, speedUpAction)
            }
        }
    }

    /**
     * Used when canSpeedUp is false. The finish button costs double only while the builder is
     * running: a price of 15 gives 30 gold while running and 0 otherwise.
     */
    private fun applyBatchSpeedUp(builder: SpeedupFactory, paymentAmount: Int, speedUpAction: Action) {
        if (callbacks != null) {
            val showDialogs = defaultValues != null && defaultValues.featureAndroidPremiumPopup
            val inGameGold = player.gold
            if (showDialogs) {
                val finishAllGold = if (builder.isRunning) paymentAmount * 2 else 0
                val standardFinishButton = GoldPopUp.ActionButton(builder.minLevel, StringIds.speedUp, paymentAmount, inGameGold >= paymentAmount, "speedup")
                // Enabled when gold covers finishAllGold, so at a cost of 0 it is enabled for any
                // non-negative gold.
                val betterFinishButton = GoldPopUp.ActionButton(builder.maxLevel, StringIds.finish, finishAllGold, inGameGold >= finishAllGold, "finish")

                showSpeedUpDialog(builder, standardFinishButton, betterFinishButton)
            } else {
                builder.speedUp(inGameGold, paymentAmount, speedUpAction)
            }
        }
    }

    /**
     * All speed-up and finish dialogs send the player's choice to sendSpeedUpBatch, which rebuilds
     * the request from the button's actions.
     */
    private fun showSpeedUpDialog(builder: SpeedupFactory, speedUpButton: GoldPopUp.ActionButton, finishAllButton: GoldPopUp.ActionButton) {
        if (callbacks != null) {
            val sendFollowUpBatch = ResultCallback<GoldPopUp.ActionButton> { actionButton -> sendSpeedUpBatch(this, builder, actionButton) }
            callbacks.showSpeedUpPaymentChoice(builder.premiumTitle, player.gold, speedUpButton, finishAllButton, sendFollowUpBatch)
        }
    }

    /**
     * Sends the finish dictionary at the given price with the "single" or "batch" type chosen in
     * speedUp.
     */
    private fun sendSpeedUpFollowUp(builder: SpeedupFactory, paymentAmount: Int, finishDictionary: String, finishRequestAction: String) {
        builder.speedupCallbacks.onSpeedupFinished(paymentAmount, finishDictionary, finishRequestAction, ResultCallback<BkServerResponse?> { response ->
            onSpeedUpFollowUpResponse(builder, finishDictionary, response)
        }, builder.cancelListener)
    }

    /**
     * Like sendUpgradeStartBatch, it adds one entry per button action to a new dictionary. The
     * request type is always "batch", whatever path led to the dialog.
     */
    private fun sendSpeedUpBatch(premiumActions: CastlePremiumActions, builder: SpeedupFactory,  actionButton: GoldPopUp.ActionButton) {
        if (premiumActions.habitat != null) {
            val actionContext = builder.name

            val actionDictionary = ActionDictionaryBuilder()

            val actions = actionButton.actions
            for (action in actions) {
                actionDictionary.addAction(premiumActions.habitat.id2, action, actionContext)
            }
            // The response callback calls build() again when the answer arrives. No actions are
            // added after the loop.
            builder.speedupCallbacks.onSpeedupFinished(actionButton.goldCost, actionDictionary.build(), "batch", ResultCallback<BkServerResponse?> { response -> premiumActions.onSpeedUpBatchResponse(builder, actionDictionary.build(), response) },
                    builder.cancelListener)
        }
    }

    /**
     * Passes the sent dictionary string to finishListener without reading the response. The other
     * speed-up response handlers below do the same.
     */
    private fun onSpeedUpBatchResponse(builder: SpeedupFactory, actionDictionary: String, baseResponse: BkServerResponse?) {
        builder.finishListener.onResult(actionDictionary)
    }

    /**
     * canSpeedUp chooses between the single dialog, where the finish is disabled at double price,
     * and the batch dialog, where the finish is priced by isRunning.
     */
    private fun speedUpWithDictionary(builder: SpeedupFactory, actionDictionary: String, paymentAmount: Int) {
        if (callbacks != null) {
            if (habitat != null) {
                val speedUpAction = Action { sendSpeedUpAction(builder, paymentAmount, actionDictionary) }

                if (builder.canSpeedUp()) {
                    applySingleSpeedUp(builder, paymentAmount, speedUpAction)
                } else {
                    applyBatchSpeedUp(builder, paymentAmount, speedUpAction)
                }
            }
        }
    }

    /**
     * A quoted price re-enters speedUpWithDictionary with the original dictionary. No information
     * sets the builder's state to SPEED_UP instead of sending anything.
     */
    private fun onSpeedUpResponse(premiumActions: CastlePremiumActions, builder: SpeedupFactory, actionDictionary: String, baseResponse: BkServerResponse?) {
        val information = baseResponse?.requestInformation
        if (information != null) {
            // Gold the server charges for the action
            val paymentAmount = information.paymentAmount
            premiumActions.speedUpWithDictionary(builder, actionDictionary, paymentAmount)
        } else {
            onAction(builder, UpgradeState.SPEED_UP)
        }
    }

    /**
     * The deferred speed-up action always sends as "batch", at the price captured when the action
     * was built.
     */
    private fun sendSpeedUpAction(builder: SpeedupFactory, paymentAmount: Int, actionDictionary: String) {
        builder.speedupCallbacks.onSpeedupFinished(paymentAmount, actionDictionary, "batch", ResultCallback<BkServerResponse?> { response ->
            onSpeedUpActionResponse(builder, actionDictionary, response)
        }, builder.cancelListener)
    }

    private fun onSpeedUpActionResponse(builder: SpeedupFactory, actionDictionary: String, baseResponse: BkServerResponse?) {
        builder.finishListener.onResult(actionDictionary)
    }

    private fun onSpeedUpFollowUpResponse(builder: SpeedupFactory, actionDictionary: String, baseResponse: BkServerResponse?) {
        builder.finishListener.onResult(actionDictionary)
    }

    /**
     * actionId is the "single" or "batch" type from speedUp. A quoted price leads to the finish
     * dialog or startSpeedup, and no information sets the state to COMPLETE.
     */
    private fun onBatchSpeedUpResponse(premiumActions: CastlePremiumActions, builder: SpeedupFactory, actionDictionary: String, actionId: String, baseResponse: BkServerResponse?) {
        val information = baseResponse?.requestInformation
        if (information != null) {
            val paymentAmount = information.paymentAmount
            val batchSpeedUpAction = Action { sendBatchSpeedUp(builder, paymentAmount, actionDictionary, actionId) }
            premiumActions.applyFinishSpeedUp(builder, paymentAmount, batchSpeedUpAction)
        } else {
            onAction(builder, UpgradeState.COMPLETE)
        }
    }

    private fun sendBatchSpeedUp(builder: SpeedupFactory, paymentAmount: Int, actionDictionary: String, actionId: String) {
        builder.speedupCallbacks.onSpeedupFinished(paymentAmount, actionDictionary, actionId, ResultCallback<BkServerResponse?> { response ->
            onBatchSpeedUpAction(builder, actionDictionary, response)
        }, builder.cancelListener)
    }

    private fun onBatchSpeedUpAction(builder: SpeedupFactory, actionDictionary: String, baseResponse: BkServerResponse?) {
        builder.finishListener.onResult(actionDictionary)
    }

    /**
     * Both no-price outcomes end here, so the factory receives a state instead of a listener
     * result.
     */
    private fun onAction(builder: SpeedupFactory, upgradeState: UpgradeState) {
        builder.setState(upgradeState)
    }

    /**
     * Finishes a building.
     *
     * @param builder the PremiumFinishFactory attached to the callback chain
     */
    fun finishBuilding(builder: PremiumFinishFactory) {
        // Nothing is sent unless both the controller and the habitat exist.
        if (callbacks != null && habitat != null) {
            val actionContext = builder.names

            // Every name in builder.names is spread into a single "finish" action for the habitat.
            val actionDictionary = ActionDictionaryBuilder()
                    .addAction(habitat.id2, "finish", *actionContext)
                    .build()

            // Sends at cost -1, and onFinishResponse reads the price from the answer.
            builder.habitatSet.onResult(-1, actionDictionary, ResultCallback<BkServerResponse?> { response ->
                onFinishResponse(this, builder, actionDictionary, response)
            }, builder.currentAlliance)
        }
    }

    /**
     * Without requestInformation the chain ends silently: no listener, state or message is
     * triggered.
     */
    private fun onFinishResponse(premiumActions: CastlePremiumActions, builder: PremiumFinishFactory, actionDictionary: String, baseResponse: BkServerResponse?) {
        val information = baseResponse?.requestInformation
        if (information != null) {
            val paymentAmount = information.paymentAmount
            val finishAction = Action { sendFinishRequest(builder, paymentAmount, actionDictionary) }
            premiumActions.applyFinishWithPremium(builder, actionDictionary, paymentAmount, finishAction)
        }
    }

    /**
     * The dialog offers a speed-up at 0 gold, disabled, and a finish at the quoted price, enabled
     * only when affordable. Without the popup, setRange gets the same values and the deferred
     * request.
     */
    private fun applyFinishWithPremium(builder: PremiumFinishFactory, actionDictionary: String, paymentAmount: Int, finishAction: Action) {
        if (callbacks != null) {
            val showDialogs = defaultValues != null && defaultValues.featureAndroidPremiumPopup
            val inGameGold = player.gold
            if (showDialogs) {
                val speedUpButton = GoldPopUp.ActionButton(builder.minUnits, StringIds.speedUp, 0, false, "speedup")
                val rushUpButton = GoldPopUp.ActionButton(builder.maxUnits, StringIds.finish, paymentAmount, inGameGold >= paymentAmount, "finish")
                showFinishDialog(builder, actionDictionary, speedUpButton, rushUpButton)
            } else {
                builder.setRange(inGameGold, paymentAmount, finishAction, builder.location)
            }
        }
    }

    private fun showFinishDialog(builder: PremiumFinishFactory, actionDictionary: String, speedUpButton: GoldPopUp.ActionButton, finishButton: GoldPopUp.ActionButton) {
        if (callbacks != null) {
            // Unlike the speed-up dialog, the chosen button's actions are not used. The follow-up
            // resends the original finish dictionary, taking only the button's goldCost.
            val sendFollowUpBatch = ResultCallback<GoldPopUp.ActionButton> { actionButton -> sendFinishBatch(builder, actionDictionary, actionButton) }
            callbacks.showSpeedUpPaymentChoice(builder.resources, player.gold, speedUpButton, finishButton, sendFollowUpBatch)
        }
    }

    /**
     * Resends the original dictionary at the price the server quoted.
     */
    private fun sendFinishRequest(builder: PremiumFinishFactory, paymentAmount: Int, actionDictionary: String) {
        builder.habitatSet.onResult(paymentAmount, actionDictionary, ResultCallback<BkServerResponse?> { response ->
            this.onFinishActionResponse(builder, actionDictionary, response)
        }, builder.currentAlliance)
    }

    private fun sendFinishBatch(builder: PremiumFinishFactory, actionDictionary: String, actionButton: GoldPopUp.ActionButton) {
        builder.habitatSet.onResult(
                actionButton.goldCost,
                actionDictionary, ResultCallback<BkServerResponse?> { response ->
                    this.onFinishBatchResponse(builder, actionDictionary, response)
                },
                builder.currentAlliance)
    }

    /**
     * Reports the sent dictionary to the owner listener without reading the response, the same as
     * onFinishActionResponse.
     */
    private fun onFinishBatchResponse(builder: PremiumFinishFactory, actionDictionary: String, baseResponse: BkServerResponse?) {
        builder.owner.onResult(actionDictionary)
    }

    private fun onFinishActionResponse(builder: PremiumFinishFactory, actionDictionary: String, baseResponse: BkServerResponse?) {
        builder.owner.onResult(actionDictionary)
    }
}
