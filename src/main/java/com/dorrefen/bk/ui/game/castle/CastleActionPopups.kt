/*
 * Builds and shows the confirmation, gold-payment and deposit dialogs for castle actions such as
 * resource shortfalls, research, unit orders, missions and building upgrades. A fragment must be
 * attached first: attachFragment stores the context and fragment and resolves the currency label,
 * and onDestroyView clears them again. Most public methods resolve a title and a formatted message
 * through ResourceManager and hand them to a few shared private helpers. Those helpers either open
 * the treasury-deposits dialog for the missing difference or open a confirm dialog that runs the
 * caller's Action. Whether the newer gold popup or the plain dialog is used depends on a server
 * default-values flag.
 */
package com.dorrefen.bk.ui.game.castle

import app.callback2.Action
import app.callback2.ResultCallback
import android.content.Context
import app.ui.base.FragmentUtils
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.habitat.HabitatUnitOrder
import com.dorrefen.bk.model.habitat.MissionList
import com.dorrefen.bk.model.habitat.MissionRecord
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.server.AllianceBuilding
import com.dorrefen.bk.model.server.Building
import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.bk.model.server.Knowledge
import com.dorrefen.bk.model.server.Mission
import com.dorrefen.bk.model.server.RegionBuilding
import com.dorrefen.bk.view.dialog.AlertDialogFactory
import app.support.DrawableIds
import app.support.StringIds
import ui.goldpopup.GoldPopUp
import ui.goldpopup.PopUpController
import dialog.DialogArgs

/**
 * Implements CastleActionController on top of BaseDialogPresenter, which supplies showDialog-style
 * display and the treasury-deposits dialog that several methods route to.
 */
class CastleActionPopups() : BaseDialogPresenter(), CastleActionController {

    /**
     * Read once, when the presenter is constructed, from the GameSession2 singleton; later changes
     * to the session's default values are not seen here.
     */
    private val defaultValues: DefaultValues = GameSession2.getInstance().getDefaultValues()
    private val strings: ResourceManager = ResourceManager.getInstance()
    /**
     * Only ever hidden and set back to null in onDestroyView.
     */
    private var resourceHandle: PopUpController? = null
    /**
     * Currency label resolved in attachFragment and placed after each amount in formatted
     * messages; until attach it stays empty.
     */
    private var fallbackText: String = ""
    private var fragment: FragmentUtils<*, *>? = null
    /**
     * Null before attachFragment and after onDestroyView; methods that use `context ?: return`
     * show nothing while it is null.
     */
    private var context: Context? = null

    override fun setPendingCount(count: Int) {
        // No-op when no fragment is attached.
        fragment?.setBadge(count)
    }

    override fun attachFragment(bkFragment: FragmentUtils<*, *>) {
        // The base class is attached first, and only then are the local context, fragment and
        // currency label filled in.
        super.attachFragment(bkFragment)
        context = bkFragment.context
        fragment = bkFragment
        // Looked up once per attach, so a locale change needs a new attach before this label is
        // resolved again.
        fallbackText = strings.getStringFromContextOrDefault(context, StringIds.goldCurrency, "")
    }

    override fun onDestroyView() {
        // Clearing these before super.onDestroyView means any prompt requested after this point
        // either returns early or cannot build its alert.
        context = null
        fragment = null
        resourceHandle?.let {
            it.hide()
        }
        // The handle is dropped after hiding, so a second onDestroyView does nothing with it.
        resourceHandle = null
        super.onDestroyView()
    }


    /*region food*/

    override fun showFoodDepositPrompt(availableFood: Int, requiredFood: Int, okAction: Action, depositAction: Action) {
        // Passes available as the first amount and required as the second; see showDepositPrompt
        // for how that order picks the branch.
        showDepositPrompt(
            StringIds.depositTitle, StringIds.foodDepositMessage, availableFood, requiredFood, okAction, depositAction
        )
    }

    /*endregion*/

    /*region gold*/

    override fun showGoldUpgradePrompt(availableGold: Int, requiredGold: Int, goldDialogAction: Action) {
        // Shares its title with showTroopGoldPrompt; only the message text differs.
        val title = strings.getStringFromContext(context, StringIds.premiumPromptTitle)
        // The format arguments run amount, currency, amount, currency: required gold then
        // available gold, each followed by the currency label.
        val message = strings.getFormattedStringFromContext(context, StringIds.goldUpgradeMessage, requiredGold, fallbackText, availableGold, fallbackText)

        // The popup style is chosen inside showGoldPremiumPrompt by the featurePremiumPopupsNew
        // flag.
        showGoldPremiumPrompt(title, message, availableGold, requiredGold, goldDialogAction)
    }

    override fun showGoldDepositRequired(availableGold: Int, requiredGold: Int, dictionary: String, goldDialogAction: Action, depositAction: Action) {
        // Built before the branch but only shown in the else path.
        val message = strings.getFormattedStringFromContext(context, StringIds.goldRequiredMessage, requiredGold, fallbackText, availableGold, fallbackText)

        // When more is required than is available, the player is sent to deposits for the
        // difference instead; for example 300 available and 500 required open the deposits dialog
        // with 200 and depositAction.
        if (requiredGold > availableGold) {
            // A bound member reference on the base class, invoked with this as the receiver; it
            // behaves the same as calling showTreasuryDepositsDialog directly.
            BaseDialogPresenter::showTreasuryDepositsDialog.invoke(this, requiredGold - availableGold, depositAction)
        } else {
            val title = strings.getStringFromContext(context, StringIds.goldDepositTitle)

            // Equal amounts land here too, since the check above is strict.
            showSimpleConfirm(title, message, requiredGold, goldDialogAction)
        }
    }

    override fun showTreasuryDepositPrompt(availableGold: Int, requiredGold: Int, okAction: Action, depositAction: Action) {
        // Uses the gold-deposit title with the treasury message; the branch logic is the same as
        // for every other deposit prompt.
        showDepositPrompt(
            StringIds.goldDepositTitle, StringIds.treasuryDepositMessage, availableGold, requiredGold, okAction, depositAction
        )
    }

    override fun showGoldReserveDepositPrompt(availableReserve: Int, requiredReserve: Int, okAction: Action, depositAction: Action) {
        // Shares its title resource with showIronDepositPrompt.
        showDepositPrompt(
            StringIds.reserveDepositTitle, StringIds.goldReserveDepositMessage, availableReserve, requiredReserve, okAction, depositAction
        )
    }

    /*endregion*/

    /*region wood*/

    override fun showWoodDepositPrompt(availableWood: Int, requiredWood: Int, okAction: Action, depositAction: Action) {
        showDepositPrompt(
            StringIds.depositTitle, StringIds.woodDepositMessage, availableWood, requiredWood, okAction, depositAction
        )
    }

    /*endregion wood*/

    /*region stone*/

    override fun showStoneDepositPrompt(availableStone: Int, requiredStone: Int, okAction: Action, depositAction: Action) {
        showDepositPrompt(
            StringIds.stoneDepositTitle, StringIds.stoneDepositMessage, availableStone, requiredStone, okAction, depositAction
        )
    }

    /*endregion*/

    /*region iron*/

    override fun showIronDepositPrompt(availableIron: Int, requiredIron: Int, okAction: Action, depositAction: Action) {
        showDepositPrompt(
            StringIds.reserveDepositTitle, StringIds.ironDepositMessage, availableIron, requiredIron, okAction, depositAction
        )
    }

    /* endregion iron */

    /*region population*/

    override fun showPopulationGoldPrompt(availablePopulation: Int, requiredPopulation: Int, goldDialogAction: Action) {
        // Uses the plain dialog with no feature-flag check, unlike the premium prompts.
        val title = strings.getStringFromContext(context, StringIds.populationTitle)
        val message = strings.getFormattedStringFromContext(context, StringIds.populationGoldMessage, requiredPopulation, fallbackText, availablePopulation, fallbackText)

        showDialog(title, message, requiredPopulation, goldDialogAction)
    }

    /**
     * Same branching as showGoldDepositRequired, but the confirm path reuses the population title
     * and message.
     */
    override fun showDepositOrGoldPrompt(available: Int, required: Int, goldDialogAction: Action, depositAction: Action) {
        if (required > available) {
            // For example 40 available and 100 required open the deposits dialog for 60; 100
            // available and 40 required fall through to the confirm dialog.
            BaseDialogPresenter::showTreasuryDepositsDialog.invoke(this, required - available, depositAction)
        } else {
            val title = strings.getStringFromContext(context, StringIds.populationTitle)
            val message = strings.getFormattedStringFromContext(context, StringIds.populationGoldMessage, required, fallbackText, available, fallbackText)

            showDialog(title, message, required, goldDialogAction)
        }
    }

    /* endregion population*/

    /*region morale*/

    override fun showMoraleDepositPrompt(availableMood: Int, requiredMood: Int, okAction: Action, depositAction: Action) {
        showDepositPrompt(
            StringIds.moraleDepositTitle, StringIds.moraleDepositMessage, availableMood, requiredMood, okAction, depositAction
        )
    }

    /*endregion*/

    /*region happiness*/

    override fun showHappinessGoldPrompt(availableHappiness: Int, requiredHappiness: Int, goldDialogAction: Action) {
        val title = strings.getStringFromContext(context, StringIds.happinessTitle)
        val message = strings.getFormattedStringFromContext(context, StringIds.happinessGoldMessage, requiredHappiness, fallbackText, availableHappiness, fallbackText)

        showDialog(title, message, requiredHappiness, goldDialogAction)
    }

    /*endregion happiness*/

    /*region knowledge*/

    override fun showKnowledgeResearchPrompt(knowledge: Knowledge, goldAvailable: Int, goldRequired: Int, goldDialogAction: Action) {
        // If the context is detached, the Elvis return exits the whole method and no dialog is
        // shown.
        val knowledgeName = knowledge.getName(context ?: return)
        val title = strings.getStringFromContext(context, StringIds.knowledgeResearchTitle)
        // The knowledge name comes first in the format arguments, ahead of the required and
        // available gold pairs.
        val message = strings.getFormattedStringFromContext(context, StringIds.knowledgeResearchMessage, knowledgeName, goldRequired, fallbackText, goldAvailable, fallbackText)

        showDialog(title, message, goldRequired, goldDialogAction)
    }

    override fun showKnowledgeGoldPrompt(knowledge: Knowledge, availableKnowledge: Int, requiredKnowledge: Int, goldDialogAction: Action) {
        // Same early exit on a detached context as showKnowledgeResearchPrompt.
        val knowledgeName = knowledge.getName(context ?: return)
        val title = strings.getStringFromContext(context, StringIds.knowledgeGoldTitle)
        val message = strings.getFormattedStringFromContext(context, StringIds.knowledgeGoldMessage, knowledgeName, requiredKnowledge, fallbackText, availableKnowledge, fallbackText)

        showDialog(title, message, requiredKnowledge, goldDialogAction)
    }
    /*endregion*/

    /*region ration*/

    override fun showRationDepositPrompt(availableRation: Int, requiredRation: Int, okAction: Action, depositAction: Action) {
        showDepositPrompt(
            StringIds.supplyDepositTitle, StringIds.rationDepositMessage, availableRation, requiredRation, okAction, depositAction
        )
    }

    /*endregion*/

    /*region repair*/

    override fun showRepairDepositPrompt(availableRepair: Int, requiredRepair: Int, okAction: Action, depositAction: Action) {
        showDepositPrompt(
            StringIds.constructionDepositTitle, StringIds.repairDepositMessage, availableRepair, requiredRepair, okAction, depositAction
        )
    }

    /*endregion repair*/

    /*region command*/

    override fun showCommandDepositPrompt(availableCommand: Int, requiredCommand: Int, okAction: Action, depositAction: Action) {
        showDepositPrompt(
            StringIds.commandDepositTitle, StringIds.commandDepositMessage, availableCommand, requiredCommand, okAction, depositAction
        )
    }

    /*endregion command*/

    /*region training*/

    override fun showTrainingDepositPrompt(availableTraining: Int, requiredTraining: Int, okAction: Action, depositAction: Action) {
        showDepositPrompt(
            StringIds.supplyDepositTitle, StringIds.trainingDepositMessage, availableTraining, requiredTraining, okAction, depositAction
        )
    }

    override fun showRecruitGoldPrompt(availableTroops: Int, requiredTroops: Int, goldDialogAction: Action) {
        val title = strings.getStringFromContext(context, StringIds.recruitTitle)
        val message = strings.getFormattedStringFromContext(context, StringIds.recruitGoldMessage, requiredTroops, fallbackText, availableTroops, fallbackText)

        showDialog(title, message, requiredTroops, goldDialogAction)
    }

    /*endregion training*/

    /*region expansion*/

    override fun showExpansionDepositPrompt(availableExpansion: Int, requiredExpansion: Int, okAction: Action, depositAction: Action) {
        showDepositPrompt(
            StringIds.constructionDepositTitle, StringIds.expansionDepositMessage, availableExpansion, requiredExpansion, okAction, depositAction
        )
    }

    /*endregion expansion*/

    /*region troops*/

    override fun showTroopGoldPrompt(availableTroops: Int, requiredTroops: Int, goldDialogAction: Action) {
        val title = strings.getStringFromContext(context, StringIds.premiumPromptTitle)
        // Unlike the other gold messages, only the two amounts are passed and no currency label is
        // added.
        val message = strings.getFormattedStringFromContext(context, StringIds.troopGoldMessage, requiredTroops, availableTroops)

        showGoldPremiumPrompt(title, message, availableTroops, requiredTroops, goldDialogAction)
    }

    /*endregion troops*/

    /*region demolish*/

    override fun showDemolishGoldPrompt(availableGoldToDemolish: Int, requiredGoldToDemolish: Int, goldDialogAction: Action) {
        // Reuses the generic gold-required message and only swaps in the demolish title.
        val message = strings.getFormattedStringFromContext(context, StringIds.goldRequiredMessage, requiredGoldToDemolish, fallbackText, availableGoldToDemolish, fallbackText)
        val title = strings.getStringFromContext(context, StringIds.demolishTitle)

        showDialog(title, message, requiredGoldToDemolish, goldDialogAction)
    }

    /*endregion*/

    /*region mission*/

    /**
     * Show dialog for mission action.
     */
    override fun showMissionGoldPrompt(habitat: OwnedHabitat, mission: Mission, availableGold: Int, requiredGold: Int, goldDialogAction: Action) {
        val title = strings.getStringFromContext(context, StringIds.missionTitle)
        val message = strings.getFormattedStringFromContext(context, StringIds.missionGoldMessage, requiredGold, fallbackText, availableGold, fallbackText)

        showDialog(title, message, requiredGold, goldDialogAction)
    }

    override fun showMissionOrderConfirm(habitat: OwnedHabitat, missionOrder: MissionRecord, goldAvailable: Int, goldRequired: Int, goldDialogAction: Action) {
        // Nothing is shown when the record has no mission; the `return` inside let exits the outer
        // method, not just the lambda.
        missionOrder.getMissionOrNull()?.let { abstractUpgradeableModelObject ->
            val message = strings.getStringFromContext(context, StringIds.missionSpeedUpTitle)
            val msg = strings.getFormattedStringFromContext(context, StringIds.missionOrderMessage, abstractUpgradeableModelObject.getName(context ?: return), goldRequired, fallbackText, goldAvailable, fallbackText)

            showDialog(message, msg, goldRequired, goldDialogAction)
        }
    }

    override fun showRunningMissionsConfirm(habitat: OwnedHabitat, habitatRunningMissions: MissionList, goldAvailable: Int, goldDialogAction: Action) {
        // The gold figure comes from the mission list itself rather than a caller-supplied cost,
        // and that same sum is passed to showDialog as the required amount.
        val speedUpCost = habitatRunningMissions.sumSpeedupCost()

        val message = strings.getStringFromContext(context, StringIds.missionSpeedUpTitle)
        // The format arguments are the number of running missions, then the summed cost with
        // currency, then the available gold with currency.
        val msg = strings.getFormattedStringFromContext(context, StringIds.runningMissionsMessage, habitatRunningMissions.size(), speedUpCost, fallbackText, goldAvailable, fallbackText)

        showDialog(message, msg, speedUpCost, goldDialogAction)
    }

    override fun showHabitatMissionsConfirm(habitat: OwnedHabitat, habitatMissions: MissionList, goldAvailable: Int, goldRequired: Int, goldDialogAction: Action) {
        val title = strings.getStringFromContext(context, StringIds.habitatMissionsTitle)
        val message = strings.getFormattedStringFromContext(context, StringIds.habitatMissionsMessage, goldRequired, fallbackText, goldAvailable, fallbackText)

        showDialog(title, message, goldRequired, goldDialogAction)
    }

    override fun showPremiumMissionPrompt(dictionary: String, availablePremium: Int, requiredPremium: Int, goldDialogAction: Action) {
        val title = strings.getStringFromContext(context, StringIds.premiumMissionTitle)
        val message = strings.getFormattedStringFromContext(context, StringIds.premiumMissionMessage, requiredPremium, fallbackText, availablePremium, fallbackText)

        // With the flag on, a single action button is built whose fourth argument is whether
        // available covers required; for example 50 available and 80 required gives false.
        if (defaultValues.featurePremiumPopupsNew) {
            val button = GoldPopUp.ActionButton(DrawableIds.premiumMissionIcon, StringIds.premiumMissionAction, requiredPremium, availablePremium >= requiredPremium)
            // The popup's click callback is adapted so that any click runs goldDialogAction; no
            // second button is passed.
            showSpeedUpPaymentDialog(title, message, availablePremium, button, null) { invokeGoldAction(goldDialogAction, it) }
        } else {
            showDialog(title, message, requiredPremium, goldDialogAction)
        }
    }

    override fun showUnitOrderRepeatPrompt(unitOrder: HabitatUnitOrder, goldAvailable: Int, goldRequired: Int, goldDialogAction: Action) {
        // Skips silently when the order has no unit, or when the context is detached while the
        // name is being resolved.
        unitOrder.getUnit()?.let { unit ->
            val unitName = unit.getName(context ?: return)
            val title = strings.getStringFromContext(context, StringIds.unitOrderRepeatTitle)
            // The format arguments are the order amount and the unit name, then the required and
            // available gold, each with the currency label.
            val message = strings.getFormattedStringFromContext(context, StringIds.unitOrderRepeatMessage, unitOrder.getAmount(), unitName, goldRequired, fallbackText, goldAvailable, fallbackText)

            showDialog(title, message, goldRequired, goldDialogAction)
        }
    }

    override fun showUnitOrderGoldPrompt(unitOrder: HabitatUnitOrder, availableGold: Int, requiredGold: Int, goldDialogAction: Action) {
        unitOrder.getUnit()?.let { unit ->
            val unitName = unit.getName(context ?: return)
            val title = strings.getStringFromContext(context, StringIds.unitOrderGoldTitle)
            val message = strings.getFormattedStringFromContext(context, StringIds.unitOrderGoldMessage, unitOrder.getAmount(), unitName, requiredGold, fallbackText, availableGold, fallbackText)

            showDialog(title, message, requiredGold, goldDialogAction)
        }
    }

    override fun showSpeedUpPayment(title: DialogArgs, availableGold: Int, expandPaymentState: GoldPopUp.ActionButton, completePaymentState: GoldPopUp.ActionButton, clickAction: ResultCallback<GoldPopUp.ActionButton>) {
        val titleText = title.getText(context)
        // The message is formatted from the available gold and currency, followed by the two
        // button states and the callback as extra format arguments.
        val message = strings.getFormattedStringFromContext(context, StringIds.speedUpPaymentMessage, availableGold, fallbackText, expandPaymentState, completePaymentState, clickAction)

        showSpeedUpPaymentDialog(titleText, message, availableGold, expandPaymentState, completePaymentState, clickAction)
    }

    override fun showSpeedUpPaymentChoice(title: DialogArgs, availableGold: Int, speedUpPaymentState: GoldPopUp.ActionButton, finishPaymentState: GoldPopUp.ActionButton, okAction: ResultCallback<GoldPopUp.ActionButton>) {
        // Does nothing without a context; unlike showSpeedUpPayment, it formats through the
        // Android Context directly and looks up the currency string again instead of using
        // fallbackText.
        context?.let { ctx ->
            val message = ctx.getString(StringIds.speedUpPaymentMessage, availableGold, ctx.getString(StringIds.goldCurrency))

            showSpeedUpPaymentDialog(title.getText(ctx), message, availableGold, speedUpPaymentState, finishPaymentState, okAction)
        }
    }

    /*endregion mission*/

    /*region buildings*/

    /**
     * Show dialog for building action.
     */
    override fun showBuildingGoldPrompt(building: Building, availableGold: Int, requiredGold: Int, goldDialogAction: Action) {
        // Both building prompts share showBuildingUpgradeConfirm; only this one passes a null
        // deposit action.
        val buildingName = building.getName(context ?: return)
        // Available gold fills the helper's buildingCost slot and required gold fills its
        // inventory slot, which is then shown as the required amount.
        showBuildingUpgradeConfirm(buildingName, building.level, availableGold, requiredGold, goldDialogAction, null)
    }

    override fun showBuildingDepositPrompt(building: Building, availableGold: Int, requiredGold: Int, goldDialogAction: Action, depositAction: Action?) {
        val buildingName = building.getName(context ?: return)
        showBuildingUpgradeConfirm(buildingName, building.level, availableGold, requiredGold, goldDialogAction, depositAction)
    }

    /** Show dialog for upgradable building action. */
    override fun showUpgradableBuildingConfirm(building: AbstractUpgradableBuildingModelObject, goldAvailable: Int, goldRequired: Int, goldDialogAction: Action, depositAction: Action) {
        val buildingName = building.getName(context ?: return)
        // Routes to showUnitCostConfirm, which can switch to the deposits dialog when required
        // exceeds available.
        showUnitCostConfirm(buildingName, building.level, goldAvailable, goldRequired, goldDialogAction, depositAction)
    }

    /** Show dialog for regionBuilding action. */
    override fun showRegionBuildingConfirm(building: RegionBuilding, availableGold: Int, requiredGold: Int, goldDialogAction: Action, depositAction: Action) {
        val buildingName = building.getName(context ?: return)
        // Region and alliance buildings share showCostConfirm, so both use the building-cost title
        // and message.
        showCostConfirm(buildingName, building.level, availableGold, requiredGold, goldDialogAction, depositAction)
    }

    /** Show dialog for allianceBuilding action. */
    override fun showAllianceBuildingConfirm(building: AllianceBuilding, availableGold: Int, requiredGold: Int, goldDialogAction: Action, depositAction: Action) {
        val buildingName = building.getName(context ?: return)
        showCostConfirm(buildingName, building.level, availableGold, requiredGold, goldDialogAction, depositAction)
    }

    /*endregion*/

    /*region special*/

    override fun showMessage(messageResId: Int) {
        // Needs the host activity rather than the stored context; without an attached fragment
        // nothing is shown.
        val activity = fragment?.activity ?: return
        AlertDialogFactory.Builder()
            .setMessageResId(messageResId)
            .setPositiveButtonResId(StringIds.ok)
            .create(activity)
            ?.show()
    }

    /**
     * Thin pass-through kept so that the confirm branches all go through one place.
     */
    private fun showSimpleConfirm(title: String, message: String, goldRequired: Int, action: Action) {
        showDialog(title, message, goldRequired, action)
    }

    /**
     * Callers pass the available amount as buildingCost and the required amount as inventory, so
     * the deposits branch runs when required exceeds available. For example, food with 120
     * available and 200 required opens deposits for 80, while 200 available and 120 required shows
     * the alert.
     */
    private fun showDepositPrompt(okTitle: Int, okMsg: Int, buildingCost: Int, inventory: Int, okAction: Action, depositAction: Action) {
        // Resolved up front but only needed by the alert branch.
        val activity = this.fragment?.requireActivity()

        // The deposits branch does not depend on the context or activity; only the alert branch
        // checks them.
        if (inventory > buildingCost) {
            showTreasuryDepositsDialog(inventory - buildingCost, depositAction)
        } else if (context != null && activity != null) {
            // The message gets the required amount first, then the available amount, each followed
            // by the currency label.
            val message = strings.getFormattedStringFromContext(context, okMsg, inventory, fallbackText, buildingCost, fallbackText)

            // A cancelable alert with a neutral Cancel button and an OK button; only OK triggers
            // okAction.
            val builder = AlertDialogFactory.Builder()
                .setTitleResId(okTitle)
                .setMessageText(message)
                .setCancelable(true)
                .setNeutralButtonResId(StringIds.cancel)
                .setPositiveButton(StringIds.ok) { _, _ -> okAction.call() }
                .create(activity)

            builder.show()
        }
    }

    /**
     * Always ends in showConfirmDialog with the inventory value, which is the required gold,
     * passing along a deposit action that may be null.
     */
    private fun showBuildingUpgradeConfirm(name: String?, level: Int, buildingCost: Int, inventory: Int, goldDialogAction: Action, depositAction: Action?) {
        val title = strings.getStringFromContext(context, StringIds.buildingUpgradeTitle)
        // The format arguments are the name and level, then the inventory/buildingCost pair with
        // currency labels, matching the order used in showCostConfirm.
        val msg = strings.getFormattedStringFromContext(context, StringIds.buildingUpgradeMessage, name, level, inventory, fallbackText, buildingCost, fallbackText)

        showConfirmDialog(title, msg, inventory, goldDialogAction, depositAction)
    }

    /**
     * Same shape as showUnitCostConfirm but with the building-cost title and message: the
     * difference goes to deposits, otherwise a simple confirm is shown.
     */
    private fun showCostConfirm(name: String?, level: Int, buildingCost: Int, inventory: Int, goldDialogAction: Action, depositAction: Action) {
        val message = strings.getFormattedStringFromContext(context, StringIds.buildingCostMessage, name, level, inventory, fallbackText, buildingCost, fallbackText)

        // With 500 available and 700 required from a region building, inventory is 700 and
        // buildingCost is 500, so deposits open for 200.
        if (inventory > buildingCost) {
            showTreasuryDepositsDialog(inventory - buildingCost, depositAction)
        } else {
            val title = strings.getStringFromContext(context, StringIds.buildingCostTitle)

            // The confirm dialog is given inventory, which is the required amount, as its gold
            // figure.
            showSimpleConfirm(title, message, inventory, goldDialogAction)
        }
    }

    private fun showUnitCostConfirm(name: String?, level: Int, buildingCost: Int, inventory: Int, goldDialogAction: Action, depositAction: Action) {
        val msg = strings.getFormattedStringFromContext(context, StringIds.buildingUpgradeMessage, name, level, inventory, fallbackText, buildingCost, fallbackText)

        // Equal amounts fall to the confirm dialog because the comparison is strict.
        if (inventory > buildingCost) {
            showTreasuryDepositsDialog(inventory - buildingCost, depositAction)
        } else {
            val title = strings.getStringFromContext(context, StringIds.buildingUpgradeTitle)

            showSimpleConfirm(title, msg, inventory, goldDialogAction)
        }
    }

    /**
     * Both paths end up calling goldDialogAction: the new popup through its button callback, the
     * old dialog directly.
     */
    private fun showGoldPremiumPrompt(okTitle: String, message: String, availableGold: Int, requiredGold: Int, goldDialogAction: Action) {
        if (defaultValues.featurePremiumPopupsNew) {
            // The enabled-style fourth argument is true only when available is at least required;
            // the icon and label are specific to the gold premium prompt.
            val button = GoldPopUp.ActionButton(DrawableIds.goldPremiumIcon, StringIds.premiumPromptAction, requiredGold, availableGold >= requiredGold)
            showSpeedUpPaymentDialog(okTitle, message, availableGold, button, null) { invokeGoldPopupAction(goldDialogAction, it) }
        } else {
            showDialog(okTitle, message, requiredGold, goldDialogAction)
        }
    }

    /*endregion*/

    private fun invokeGoldAction(goldDialogAction: Action, b: GoldPopUp.ActionButton) = goldDialogAction.call()

    /**
     * Identical in behavior to invokeGoldAction; used by showGoldPremiumPrompt, while the other is
     * used by showPremiumMissionPrompt.
     */
    private fun invokeGoldPopupAction(goldDialogAction: Action, b: GoldPopUp.ActionButton) = goldDialogAction.call()

}
