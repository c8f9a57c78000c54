/*
 * Builds a list section showing what a center upgrade of an owned habitat needs: one row per
 * required knowledge, then a final row for the habitat's type. The required knowledge ids are
 * copied once at construction. Each row is looked up against the current game state whenever it is
 * bound or read, and bindCell and getItem use the same row numbering. Requirements that are not
 * met are marked INVALID. Selecting a knowledge row sends that knowledge's id to the callback
 * given to create, which returns no section unless the helper reports a center upgrade.
 */
package ui.sections

import app.callback2.ResultCallback
import android.content.Context
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.habitat.PublicHabitat
import com.dorrefen.bk.model.server.HabitatUpgrade
import com.dorrefen.bk.model.server.Knowledge
import com.dorrefen.bk.ui.game.castle.building.section.HabitatUpgradeCellHelper
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import app.section.Section
import app.support.DrawableIds
import app.support.StringKeys
import game.text.StringUtils

/**
 * Der Fokus liegt in der Anzeige der Voraussetzungen für ein Gebäude.
 */
class HabitatUpgradeRequirementsSection private constructor(
    private val habitat: OwnedHabitat,
    habitatUpgrade: HabitatUpgrade,
    private val habitatUpgradeCellHelper: HabitatUpgradeCellHelper,
    openKnowledgeDetailCallback: ResultCallback<Any?>,
) : Section() {
    private val publicType: PublicHabitat.Type.PublicType
    /**
     * The number of required knowledges plus one for the habitat row; it is 1 when there is no
     * array.
     */
    private val rowCount: Int

    /**
     * IDs of the required Knowledge, taken from habitatUpgrade.requiredKnowledgeArray.
     */
    private val requiredKnowledgeIds: IntArray

    init {
        publicType = habitat.publicType
        val requiredKnowledge = habitatUpgrade.requiredKnowledgeArray
        // For example, an upgrade that needs 2 knowledges gives rowCount 3: rows 0 and 1 are
        // knowledge, and row 2 is the habitat type.
        rowCount = (requiredKnowledge?.size ?: 0) + 1
        // A copy, so later changes to the upgrade's array don't shift the rows; a null array
        // becomes an empty one, leaving only the habitat row.
        requiredKnowledgeIds = requiredKnowledge?.let { it.copyOf() } ?: IntArray(0)
        // The listener receives the row position, which openKnowledgeDetail uses directly as an
        // index into requiredKnowledgeIds.
        setSelectionListener { position: Int -> openKnowledgeDetail(openKnowledgeDetailCallback, this, position) }
    }

    override fun bindCell(cell: ICell, row: Int, context: Context?) {
        val mainCell = cell as MainCell
        // Content is visible on every row except the last one, the habitat row.
        mainCell.setContentVisible(row < itemCount2() - 1, true)
        if (row == requiredKnowledgeIds.size) { // Habitat type row
            mainCell.setImageRes(DrawableIds.habitatRequirementIcon)
            val habitatName = ResourceManager.getInstance().getStringFromContext(context, publicType.res.nameRes())
            // The habitat row is marked INVALID when the helper reports that an upgrade is still
            // required for these ids.
            mainCell.setTitle(
                habitatName,
                if (habitatUpgradeCellHelper.requiresUpgrade(this.requiredKnowledgeIds))
                    ICell.TextType.INVALID
                else
                    null
            )
        } else {
            val requiredKnowledgeId = requiredKnowledgeIds[row]
            // The lookup runs on each bind; if the id is not in the game state, the cell is left
            // untouched.
            val requiredKnowledge = GameSession2.getInstance().gameState.knowledge.findById(requiredKnowledgeId) as Knowledge?
            if (requiredKnowledge != null) {
                // The knowledge's category id is used as the image resource.
                mainCell.setImageRes(requiredKnowledge.categoryId)
                // INVALID marks knowledge the habitat does not have yet.
                mainCell.setTitle(
                    requiredKnowledge.getName(context!!),
                    if (habitat.hasKnowledge(requiredKnowledge))
                        null
                    else
                        ICell.TextType.INVALID
                )
            }
        }
    }

    override fun getItem(row: Int): Any? {
        val result: Any?
        if (row == requiredKnowledgeIds.size) {
            // Uses the same row layout as bindCell; the item pairs the habitat name resource with
            // the result of requiresUpgrade.
            val requiredTypes = StringUtils.formatPath2(publicType.res.nameRes(), habitatUpgradeCellHelper.requiresUpgrade(this.requiredKnowledgeIds))
            result = requiredTypes
        } else {
            val requiredKnowledgeId = requiredKnowledgeIds[row]
            val requiredKnowledge = GameSession2.getInstance().gameState.knowledge.findById(requiredKnowledgeId) as Knowledge?
            result = if (requiredKnowledge != null) {
                val s = StringUtils.formatPath2(requiredKnowledge.nameResId, habitat.hasKnowledge(requiredKnowledge))
                s
            } else {
                // An id missing from the game state yields NO_HEADER instead of a formatted item.
                NO_HEADER
            }
        }
        return result
    }

    protected override fun headerResId(): Int {
        return StringKeys.habitatUpgradeRequirementsHeader
    }

    override fun itemCount2(): Int {
        return rowCount
    }

    override fun cellClass(row: Int): Class<*> {
        return MainCell::class.java
    }

    override fun sectionName(): String {
        return "HabitatUpgradeRequirementsSection"
    }

    /**
     * With only the habitat row (rowCount 1), no position is selectable.
     */
    protected override fun isItemSelectable(position: Int): Boolean {
        val mainItemCount = rowCount
        return position < mainItemCount - 1 // last row is the habitat type
    }

    companion object {
        @JvmStatic
        fun create(
            habitat: OwnedHabitat,
            habitatUpgradeCellHelper: HabitatUpgradeCellHelper,
            possibleHabitatUpgrade: HabitatUpgrade,
            openKnowledgeDetailCallback: ResultCallback<Any?>
        ): HabitatUpgradeRequirementsSection? {
            // Only a center upgrade gets a section; otherwise this returns null, and callers must
            // handle that.
            if (habitatUpgradeCellHelper.isCenterUpgrade) {
                return HabitatUpgradeRequirementsSection(
                    habitat,
                    possibleHabitatUpgrade,
                    habitatUpgradeCellHelper,
                    openKnowledgeDetailCallback
                )
            }
            return null
        }

        /**
         * Opens the detail screen for the required knowledge.
         */
        private fun openKnowledgeDetail(
            openKnowledgeDetailCallback: ResultCallback<Any?>,
            section: HabitatUpgradeRequirementsSection,
            position: Int
        ) {
            // The position is used as an index into requiredKnowledgeIds, so it must be a
            // knowledge row; the callback receives the id, not the Knowledge.
            openKnowledgeDetailCallback.onResult(section.requiredKnowledgeIds[position])
        }
    }
}
