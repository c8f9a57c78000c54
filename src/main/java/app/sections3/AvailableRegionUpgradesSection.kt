/*
 * Lists region buildings, each showing either its current level or its upgrade in progress, plus
 * an optional upgrade button. A row position is mapped to a building id through
 * buildings.getBuildingIndex, and each bind looks that id up in the game state's region buildings.
 * The upgrade list is scanned for the last entry whose level equals the building's level. A row
 * click reports the building id, the upgrade button reports the RegionBuilding itself, and
 * findPosition maps a tutorial tag to a row index.
 */
package app.sections3

import android.content.Context
import app.errors.BooleanUtils
import app.errors.DateFormatter
import app.section.Section
import app.support.DrawableIds
import app.support.StringIds
import app.callback2.Action
import app.callback2.ResultCallback
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.BuildingKeyList
import com.dorrefen.bk.model.RegionBuildingUpgrade
import com.dorrefen.bk.model.RegionBuildingUpgradeList
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import com.dorrefen.bk.model.server.Building
import com.dorrefen.bk.model.server.RegionBuilding
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import tutorial.TutorialTag

class AvailableRegionUpgradesSection(
    private val regionBuildingUpgrades: RegionBuildingUpgradeList,
    private val buildings: BuildingKeyList,
    private val showUpgradeActions: Boolean,
    private val allianceResourceList: HabitatResourceMap,
    private val upgradeAction: ResultCallback<RegionBuilding>,
    cellClickAction: ResultCallback<Int>
) : Section() {

    private val formatter: ResourceManager = ResourceManager.getInstance()

    init {
        // The listener gets a row index and translates it to a building id in the same way that
        // bindCell does.
        setSelectionListener { i -> cellClickAction.onResult(buildings.getBuildingIndex(i)) }
    }

    override fun headerResId(): Int {
        return StringIds.available_region_upgrades_header
    }

    override fun itemCount2(): Int {
        return buildings.size()
    }

    override fun cellClass(position: Int): Class<*> {
        return MainCell::class.java
    }

    override fun bindCell(viewHolder: ICell, position: Int, ctx: Context?) {
        val buildingId = buildings.getBuildingIndex(position)
        val building = GameSession2.getInstance().getGameState().regionBuildings
            .findById(buildingId) as RegionBuilding?
        if (building != null) {
            val cell = viewHolder as MainCell
            if (ctx != null) cell.setTitle(building.getName(ctx))
            val findUpgrade = findUpgrade(building)
            val upgradeBuilding = findUpgrade?.building

            // There are three cases: no matching upgrade shows the current level; an upgrade with
            // a building shows that building's level and the finish date; an upgrade whose
            // building is null leaves the subtitle untouched.
            if (findUpgrade == null) {
                cell.setSubtitle(
                    formatter.getFormattedStringFromContext(
                        ctx,
                        StringIds.region_building_level_format,
                        building.level
                    )
                )
            } else if (upgradeBuilding != null) {
                val finishedAt = findUpgrade.completeDate
                // A missing completion date or a null context gives an empty date string, so the
                // upgrading text is still shown.
                val dateFormatted = if (finishedAt == null || ctx == null) {
                    ""
                } else {
                    DateFormatter.format(ctx, finishedAt)
                }
                val subtitle = formatter.getFormattedStringFromContext(
                    ctx,
                    StringIds.region_building_upgrading_format,
                    upgradeBuilding.level,
                    dateFormatted
                )
                cell.setSubtitle(subtitle)
            }

            cell.setImageRes(building.resolvedValue)

            if (showUpgradeActions) {
                val alreadyUpgrading = building.findBaseBuilding()
                val upgradeable = building.isBuildable(regionBuildingUpgrades, allianceResourceList)

                // The button is shown only when findBaseBuilding returns a value and no unlocked
                // upgrade exists. isBuildable only decides whether the button gets an action, so a
                // building that cannot be built still shows the button with a null action.
                if (alreadyUpgrading != null && !building.hasUnlockedUpgrade(regionBuildingUpgrades)) {
                    cell.setImageButton(
                        DrawableIds.icon_upgrade,
                        formatter.getStringFromContext(ctx, StringIds.upgrade),
                        if (upgradeable) Action { upgradeAction.onResult(building) } else null
                    )
                }
            }

            // The divider flag is true for every row except the last; with 3 buildings, rows 0 and
            // 1 get true and row 2 gets false.
            cell.setContentVisible(position < itemCount2() - 1, true)
        }
    }

    /**
     * The upgrades are copied into a new list and then scanned. Because of lastOrNull, if several
     * upgrades share the building's level, the one latest in list order wins.
     */
    private fun findUpgrade(building: RegionBuilding): RegionBuildingUpgrade? {
        val upgrades = RegionBuildingUpgradeList()
        upgrades.addAll(regionBuildingUpgrades)
        return upgrades.lastOrNull { (it as RegionBuildingUpgrade).getLevel() == building.level } as RegionBuildingUpgrade?
    }

    override fun sectionName(): String {
        return "AvailableRegionUpgradesSection"
    }

    override fun getItem(position: Int): Any? {
        // Every row returns NO_HEADER rather than its building.
        return Section.NO_HEADER
    }

    /**
     * Ids are looked up in buildingList here, not in regionBuildings, and the tag comparison
     * ignores case. The first match returns its index shifted by BooleanUtils.toInt(hasHeader());
     * if nothing matches, the base class decides.
     */
    override fun findPosition(tag: String): Int {
        val count = buildings.size()
        for (i in 0 until count) {
            val b = buildings.getBuildingIndex(i)
            val building = GameSession2.getInstance().getGameState().buildingList.findById(b) as Building?
            if (building != null
                && tag.equals(TutorialTag.ofBuilding(building).tagName(), true)
            ) {
                return i + BooleanUtils.toInt(hasHeader())
            }
        }
        return super.findPosition(tag)
    }
}
