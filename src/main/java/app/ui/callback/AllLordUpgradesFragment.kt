/*
 * Shows the requirement sections for one lord's upgrades and passes the user's choices to an
 * AllLordUpgradesPresenter, with the fragment acting as its own view. Loading starts in
 * onLoadData, which sends the lord id from the arguments to the presenter. The view callbacks then
 * append sections to pendingPieces, and onRefresh hands that whole list to contentHelper. A
 * DataUpdatedEvent reruns the load, and onDestroyView empties the pending list through onDismiss.
 * The troop and upgrade-amount callbacks each show a confirmation dialog that carries the caller's
 * OK action.
 */
package app.ui.callback

import app.callback2.Action
import android.os.Bundle
import android.view.MenuItem
import app.ui.base.BaseFragment
import app.ui.base.FragmentUtils
import app.ui.base.MenuConfig
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.HabitatBuilding
import com.dorrefen.bk.model.HeroUpgrade
import com.dorrefen.bk.model.HeroUpgradeList
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.server.Hero
import com.dorrefen.bk.ui.game.castle.building.allupgrades.RequirementsSection
import com.dorrefen.bk.ui.main.heroes.allupgrades.AllLordUpgradesPresenter
import heroes.HeroPieceSection
import com.dorrefen.bk.ui.main.heroes.overview.Pieces
import java.util.LinkedList
import app.model.collections.GameModel
import game.modifiers.HeroSelections
import app.section.Section
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringKeys
import events.DataUpdatedEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
class AllLordUpgradesFragment : BaseFragment<HeroUpgradeCallbacks, MainBackgroundCallbacks>(), MainBackgroundCallbacks {
    /**
     * Sections collected by onHeroesLoaded and onHeroAssigned in arrival order; they are shown
     * only when onRefresh runs, and onDismiss empties the list.
     */
    private val pendingPieces: LinkedList<Section> = LinkedList()
    val columnCount: Int
        get() = 3

    override fun createView(): MainBackgroundCallbacks =
        this

    protected override fun createPresenter(): HeroUpgradeCallbacks {
        return AllLordUpgradesPresenter(schedulerProvider)
    }

    protected override fun getTitleResId(): Int {
        return StringKeys.allLordUpgradesTitle
    }

    override fun getLogTag(): String =
        "AllLordUpgradesFragment"

    protected override fun onLoadData() {
        val arguments = arguments
        // A connected session and the arguments from createArguments are both required; otherwise
        // nothing is requested and the pending list stays as it was.
        if (FragmentUtils.isSessionConnected(this@AllLordUpgradesFragment.session) && arguments != null) {
            // This is the key createArguments writes; getInt gives 0 if the key is missing.
            val lordId = arguments.getInt("ARG_LORD_PRIMARY")
            val session = this@AllLordUpgradesFragment.session
            if (session != null) {
                presenter?.onHeroUpgradeDetailSelected(session.session, GameSession2.getInstance().getGameState(), lordId)
            }
        }
    }

    override fun onHeroesLoaded(buildingDataContainerList: List<*>, heroUpgradeList: HeroUpgradeList?, targetPlayer: Player2?) {
        // The cast is unchecked, so each element must be a HabitatBuilding; an element of another
        // type fails when the loop reaches it.
        for (buildingDataContainer in buildingDataContainerList as List<HabitatBuilding>) {
            val abstractModelObject = buildingDataContainer.buildingObject
            // Only the first upgrade matching this building is attached; with no upgrade list, no
            // building object or no match, the section gets null.
            val upgrade = if (heroUpgradeList != null && abstractModelObject != null) heroUpgradeList.filterByBuilding(abstractModelObject).firstOrNull() as HeroUpgrade? else null

            // The two lambdas send clicks in the section back to the presenter through
            // notifyBuildingUpgrade and notifyHeroUpgrade.
            val section = RequirementsSection.createForHabitat(
                    targetPlayer,
                    null,
                    buildingDataContainer, heroUpgradeList,
                    upgrade,
                    null,
                    null,
                    { buildingObject -> this@AllLordUpgradesFragment.notifyBuildingUpgrade(buildingObject as AbstractUpgradableBuildingModelObject) },
                    { heroUpgrade -> this@AllLordUpgradesFragment.notifyHeroUpgrade(heroUpgrade as HeroUpgrade) })
            pendingPieces.add(section)
        }
    }

    override fun onTroopsDispatched(count: Int, amountAllTroops: Int, okAction: Action) {
        val TROOP = getString(StringKeys.amountUnit)
        // The format arguments go in this order: total troops, unit, count, unit again; both
        // handlers below use the same order.
        val message = getString(StringKeys.troopsDispatchedMessage, amountAllTroops, TROOP, count, TROOP)
        // The title, the message, the total troop amount and the caller's okAction all go to the
        // dialog helper.
        dialogHelper().showConfirmation(getString(StringKeys.troopsDispatchedTitle), message, amountAllTroops, okAction)
    }

    override fun onTroopsRecalled(count: Int, amountAllTroops: Int, okAction: Action) {
        val TROOP = getString(StringKeys.amountUnit)
        val message = getString(StringKeys.troopsRecalledMessage, amountAllTroops, TROOP, count, TROOP)
        dialogHelper().showConfirmation(getString(StringKeys.troopsRecalledTitle), message, amountAllTroops, okAction)
    }

    override fun onHeroAssigned(hero: Hero, piecesToUnlock: List<*>) {
        // The hero's name is filled into the unlock text using requireContext, so this throws if
        // the fragment is not attached.
        val message = ResourceManager.getInstance().getFormattedStringFromContext(requireContext(), StringKeys.heroPiecesToUnlock, hero.getName(requireContext()))
        pendingPieces.add(HeroPieceSection.create(piecesToUnlock, message, null))
    }

    override fun onHeroUpgradeAmountChanged(upgrade: HeroUpgrade?, freeUpgrades: Int, amountAllTroops: Int, okAction: Action) {
        val TROOP = getString(StringKeys.amountUnit)
        val message = getString(StringKeys.heroUpgradeAmountMessage, amountAllTroops, TROOP, freeUpgrades, TROOP)
        dialogHelper().showConfirmation(getString(StringKeys.heroUpgradeAmountTitle), message, amountAllTroops, okAction)
    }

    override fun createHeroMergeResult(hero: Hero, currentHero: Hero, pieces: List<Pieces>, heroUpgrades: HeroUpgradeList?, gameModel: GameModel): HabitatBuilding? {
        // A null upgrade list is replaced by an empty HeroUpgradeList, so the helper always
        // receives a list.
        return HeroSelections.createBuildingData(requireContext(), hero, currentHero, pieces, heroUpgrades ?: HeroUpgradeList(), gameModel)
    }

    private fun notifyBuildingUpgrade(unlockedBuilding: AbstractUpgradableBuildingModelObject) {
        // Reading presenter once keeps the null check and the call on the same instance.
        val presenter = presenter
        presenter?.onBuildingUpgradeSelected(unlockedBuilding)
    }

    private fun notifyHeroUpgrade(unlockedPieces: HeroUpgrade) {
        val presenter = presenter
        presenter?.onHeroUpgradeSelected(unlockedPieces)
    }

    override fun onRefresh() {
        // Hands every pending section to contentHelper, in the order the sections were added.
        contentHelper.setSections(*pendingPieces.toTypedArray())
    }

    /**
     * A data update (an upgrade started, sped up or ended, here or elsewhere) reloads the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(eventDataUpdated: DataUpdatedEvent) {
        onLoadData()
    }

    override fun subscribesToEvents(): Boolean = true

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears pendingPieces so the sections built for this view go away with it.
        onDismiss()
    }

    protected override fun createMenuAction(): MenuConfig {
        return MenuConfig(MenuResources.allLordUpgrades) { this.onMenuItemClicked(it) }
    }

    override fun onDismiss() {
        pendingPieces.clear()
    }

    private fun onMenuItemClicked(item: MenuItem): Boolean {
        // Only these two items are handled; any other item returns false.
        if (item.itemId == MenuIds.sectionsOption) {
            contentHelper.toggleSections()
        } else if (item.itemId == MenuIds.lordOption) {
            presenter?.toggleSortOrder()
        } else {
            return false
        }
        // A handled item still reports false when there is no presenter, even for the sections
        // toggle, which does not use the presenter.
        return presenter != null
    }

    companion object {
        /**
         * Builds the arguments that onLoadData reads, storing forLord under ARG_LORD_PRIMARY.
         */
        fun createArguments(forLord: Int): Bundle {
            val args = Bundle(1)
            args.putInt("ARG_LORD_PRIMARY", forLord)
            return args
        }
    }
}
