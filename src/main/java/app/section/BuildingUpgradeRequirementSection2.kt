/*
 * Builds the rows for a building upgrade's requirements in a fixed order: upgrade info, cost
 * values, one row per entry in knowledges, then a requirements header. create() builds the section
 * only when the upgrade info has a buildingObject, and runs populate() before returning it. Row
 * binding, item values and clicks come from UpgradableSection. This class adds the
 * position-to-knowledge mapping, the building taken from upgradeInfo.hero and a fixed header
 * title.
 */
package app.section

import android.content.Context
import app.callback2.Action
import app.callback2.ResultCallback
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject
import com.dorrefen.bk.model.HabitatBuilding
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.server.Knowledge
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell

/**
 * Section that contains requirement for building upgrade.
 */
class BuildingUpgradeRequirementSection2 private constructor(
    habitat: OwnedHabitat? = null,
    upgradeInfo: HabitatBuilding?,
    openAllUpgradesAction: Action,
    selectionListener: ResultCallback<Any?>? = null
) : UpgradableSection(habitat, upgradeInfo, openAllUpgradesAction, selectionListener) {
    /**
     * Null when upgradeInfo is null. It backs upgradableBuilding, which the info row uses for its
     * image.
     */
    private val building: AbstractUpgradableBuildingModelObject? = upgradeInfo?.hero

    /**
     * Gives null for the info, values and header rows. Base getItem turns that null into
     * NO_HEADER, and the selection listener ignores the click.
     */
    override fun getKnowledge(index: Int): Knowledge? {
        // Knowledge rows start at index 2, after the upgrade info and values rows. With two
        // knowledges, itemCount2 is 5 and index 3 maps to objectAt(1). The index < itemCount2 - 1 check
        // excludes the trailing header row, and fails when there are no knowledge rows.
        return if(index>1 && index<itemCount2()-1) {
            knowledges.getAt(index-2) as Knowledge?
        } else {
            null
        }
    }
    // ---------------------------------------------------------------------
    // Section callbacks
    // ---------------------------------------------------------------------
    override val upgradableBuilding: AbstractUpgradableBuildingModelObject?
        get() = building

    /**
     * Clears first so that calling it again does not duplicate rows. The order must match
     * getKnowledge: knowledge rows start at position 2 and the header stays last. With two
     * knowledges the rows are 0 info, 1 values, 2 and 3 knowledge, 4 header.
     */
    fun populate() {
        items.clear()
        items.add(UpgradeInfoCellType())
        items.add(ValuesCellType())
        knowledges.forEach{
            items.add(KnowledgeCellType())
        }
        items.add(RequirementHeaderCellType())
    }

    override fun sectionName(): String {
        return "BuildingUpgradeRequirementSection"
    }

    /**
     * The header row here always returns StringIds.requirements instead of the base's
     * kind-dependent value. Every other row type falls through to the base, which throws for an
     * unknown viewType.
     */
    override fun getItem(position: Int): Any? {
        return with(items) {
            when (get(position).viewType) {
                CellType.REQUIREMENT_HEADER_CELL_TYPE ->
                    StringIds.requirements
                else ->
                    super.getItem(position)
            }
        }
    }

    /**
     * Section header.
     */
    class RequirementHeaderCellType : CellType() {
        override fun bind(cell: ICell, context: Context?, parameters: UpgradableSection, position: Int, size: Int) {
            (cell as MainCell).apply{
                setSubtitleRes(
                    context, StringIds.requirements
                )
            }
        }
        override val viewType = CellType.REQUIREMENT_HEADER_CELL_TYPE
        override val cellClass: Class<*>
            get() = MainCell::class.java
    }

    // ---------------------------------------------------------------------
    // Nested Types
    // ---------------------------------------------------------------------
    class UpgradeInfoCellType : CellType() {
        /**
         * Sets the image only when the building has a resolvedValue. Sets the title, the
         * upgradeLevel string formatted with the order, only when order is non-null.
         */
        override fun bind(cell: ICell, context: Context?, parameters: UpgradableSection, position: Int, size: Int) {
            (cell as MainCell).apply {
                parameters.upgradableBuilding?.resolvedValue?.let {
                    setImageRes(it)
                }
                parameters.upgradeInfo?.order?.let {
                    setTitle(
                        ResourceManager.getInstance().getFormattedStringFromContext(
                            context,
                            StringIds.upgradeLevel,
                            it
                        )
                    )
                }
            }
        }

        override val viewType = CellType.BUILDING_UPGRADE_REQUIREMENT_UPGRADE_INFO_CELL_TYPE
        override val cellClass: Class<*>
            get() = MainCell::class.java
    }

    companion object {
        /**
         * Returns null when upgradeInfo or its buildingObject is null. The section gets no habitat
         * and no selection listener. So every row click calls openAllUpgradesAction, and knowledge
         * rows get no title.
         */
        fun create(
            upgradeInfo: HabitatBuilding?,
            openAllUpgradesAction: Action
        ):  BuildingUpgradeRequirementSection2? {
            return if(upgradeInfo?.buildingObject !=null ) {
                val section2 = BuildingUpgradeRequirementSection2(
                    upgradeInfo = upgradeInfo,
                    openAllUpgradesAction = openAllUpgradesAction
                )
                section2.populate()
                return section2
            } else {
                null
            }
        }
    }
}
