/*
 * Lists what an upgrade requires: a building row, a values row, one row per required knowledge,
 * and optionally a hint row. The constructor picks the requirement object from
 * habitatBuilding.kind, and for kind 0 it also loads the habitat's required knowledge. Each
 * factory returns null when habitatBuilding or its buildingObject is null. Otherwise it calls
 * buildRows before returning, so the rows reflect the knowledges set during construction.
 * getKnowledge maps row positions back to knowledges by skipping the two fixed rows that buildRows
 * adds first.
 */
package app.section

import app.callback2.Action
import app.callback2.ResultCallback
import android.content.Context
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject
import com.dorrefen.bk.model.HabitatBuilding
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.server.Knowledge
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell

class BuildingUpgradeRequirementSection : UpgradableSection {
    private val requirementBuilding: AbstractUpgradableBuildingModelObject?
    private val showHint: Boolean

    private constructor(
        habitat: OwnedHabitat?,
        habitatBuilding: HabitatBuilding?,
        showHint: Boolean,
        openAllUpgradesAction: Action,
        knowledgeClickAction: ResultCallback<Any?>?
    ) : super(habitat, habitatBuilding, openAllUpgradesAction, knowledgeClickAction) {
        this.showHint = showHint
        // This runs after super(...), so habitat and upgradeInfo from the superclass can be read
        // here. Kinds 1 to 5 pick a related object off habitatBuilding, and any other kind (or a
        // null habitatBuilding) leaves no requirement building.
        this.requirementBuilding = when (habitatBuilding?.kind) {
            0 -> currentBuilding()
            1 -> habitatBuilding?.globalBuilding
            2 -> habitatBuilding?.regionBuilding
            3 -> habitatBuilding?.allianceBuilding
            4 -> habitatBuilding?.hero
            5 -> habitatBuilding?.benefit
            else -> null
        }
    }

    // Also loads the knowledge the habitat still needs for this building.
    private fun currentBuilding(): AbstractUpgradableBuildingModelObject? {
        // Knowledges are replaced only when both habitat and upgradeInfo are non-null.
        // createSection and createSectionWithHint pass a null habitat, so they keep whatever
        // knowledges the superclass holds.
        val habitat = this.habitat
        val upgradeInfo = this.upgradeInfo
        if (habitat != null && upgradeInfo != null) {
            this.knowledges = habitat.getRequiredKnowledge(upgradeInfo.building)
        }
        return this.upgradeInfo?.building
    }

    fun buildRows() {
        // Clearing first lets buildRows run again without duplicating rows.
        this.items.clear()
        this.items.add(BuildingRequirementCell())
        this.items.add(ValuesCellType())
        val knowledges = this.knowledges
        // One knowledge row is added per entry, in list order, which is what lets getKnowledge
        // index by position.
        for (knowledge in knowledges) {
            this.items.add(KnowledgeCellType())
        }
        // The hint row is added only when showHint is false and the kind is 2, 3 or 5. Only
        // createSectionWithHint can pass false.
        if (!this.showHint) {
            when (this.upgradeInfo?.kind) {
                2, 3, 5 -> this.items.add(UpgradeHintCell())
            }
        }
    }

    override val upgradableBuilding: AbstractUpgradableBuildingModelObject?
        get() = this.requirementBuilding

    override fun getKnowledge(position: Int): Knowledge? {
        // Positions 0 and 1 are the building and values rows, so position 2 maps to knowledges[0]
        // and position 4 to knowledges[2].
        return this.knowledges.getAt(position - 2) as Knowledge
    }

    protected override fun headerResId(): Int {
        return StringIds.upgradeRequirementsHeader
    }

    override fun sectionName(): String {
        return "BuildingUpgradeRequirementSection"
    }

    class UpgradeHintCell : CellType() {

        override val viewType = 3

        override val cellClass: Class<*>
            get() = MainCell::class.java

        override fun bind(
            cell: ICell,
            mContext: Context?,
            mParent: UpgradableSection,
            position: Int,
            viewType: Int
        ) {
            val mainCell = cell as MainCell
            // These are the same three kinds that buildRows checks, each with its own hint text;
            // any other kind leaves the subtitle untouched.
            when (mParent.upgradeInfo?.kind) {
                2 -> mainCell.setSubtitleRes(mContext, StringIds.regionBuildingHint)
                3 -> mainCell.setSubtitleRes(mContext, StringIds.allianceBuildingHint)
                5 -> mainCell.setSubtitleRes(mContext, StringIds.benefitHint)
            }
        }
    }

    class BuildingRequirementCell : CellType() {

        override val viewType = 0

        override val cellClass: Class<*>
            get() = MainCell::class.java

        override fun bind(
            cell: ICell,
            mContext: Context?,
            mParent: UpgradableSection,
            position: Int,
            viewType: Int
        ) {
            val mainCell = cell as MainCell
            val building = mParent.upgradableBuilding
            // The image and description are set only when a requirement building was resolved. The
            // title shows the upgrade order through the level format, so order 4 is formatted with
            // 4.
            if (building != null) {
                mainCell.setImageWithDesc(building.resolvedValue, Knowledge.Enables.BUILDINGS.describe(mContext, building))
            }
            val upgradeInfo = mParent.upgradeInfo
            if (upgradeInfo != null) {
                mainCell.setTitle(ResourceManager.getInstance().getFormattedStringFromContext(mContext, StringIds.levelFormat, upgradeInfo.order))
            }
        }
    }

    companion object {

        fun createSection(
            habitatBuilding: HabitatBuilding?,
            openAllUpgradesAction: Action
        ): BuildingUpgradeRequirementSection? {
            // Missing input or a missing buildingObject yields no section rather than an empty
            // one.
            habitatBuilding ?: return null

            habitatBuilding.buildingObject ?: return null

            return BuildingUpgradeRequirementSection(
                null,
                habitatBuilding,
                true,
                openAllUpgradesAction,
                null
            ).apply { buildRows() }

        }

        /**
         * Same as createSection, except the caller chooses showHint and so decides whether the
         * hint row can appear.
         */
        fun createSectionWithHint(
            habitatBuilding: HabitatBuilding?,
            showHint: Boolean,
            openAllUpgradesAction: Action
        ): BuildingUpgradeRequirementSection? {
            habitatBuilding ?: return null

            habitatBuilding.buildingObject ?: return null

            return BuildingUpgradeRequirementSection(
                null,
                habitatBuilding,
                showHint,
                openAllUpgradesAction,
                null
            ).apply { buildRows() }

        }

        /**
         * This is the only factory that passes a habitat and a knowledge click action. So it is
         * the only one where kind 0 loads the habitat's required knowledge.
         */
        fun createSectionForHabitat(
            habitat: OwnedHabitat,
            habitatBuilding: HabitatBuilding?,
            openAllUpgradesAction: Action,
            knowledgeClickAction: ResultCallback<Any?>
        ): BuildingUpgradeRequirementSection? {

            habitatBuilding ?: return null

            habitatBuilding.buildingObject ?: return null

            return BuildingUpgradeRequirementSection(
                habitat,
                habitatBuilding,
                true,
                openAllUpgradesAction,
                knowledgeClickAction
            ).apply { buildRows() }

        }
    }
}
