/*
 * Builds the single info cell that heads a building's detail view. The cell shows the building's
 * name as its title, a description from Knowledge.Enables.BUILDINGS, and the knowledge list taken
 * from the habitat building's dependencies. A formatted count subtitle is added only when the
 * count is above zero. Instances come only from the companion factories, which read the title from
 * nameResId and the count from level. item() builds a path string from the same knowledge list and
 * building.
 */
package app.section

import android.content.Context
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject
import com.dorrefen.bk.model.HabitatBuilding
import com.dorrefen.bk.model.habitat.AbstractUpgradeableModelObject
import com.dorrefen.bk.model.server.Knowledge
import com.dorrefen.bk.ui.viewholder.cells.ICell
import game.text.StringUtils
import ui.cells.InfoCell

class BuildingHeaderSection private constructor(
    private val knowledgeList: List<Knowledge>,
    private val building: AbstractUpgradeableModelObject,
    private val titleResId: Int,
    private val countValue: Int,
    private val unitResId: Int
) : SimpleSection() {

    override fun cellClassOf(): Class<*> {
        return InfoCell::class.java
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val infoCell = cell as InfoCell
        val builder = InfoCell.InfoCellBuilder(titleResId, Knowledge.Enables.BUILDINGS.describe(context, building))
            .setValues(this.knowledgeList)
        // The count gates the subtitle. For example, level 0 gives no subtitle, while level 3
        // formats unitResId with 3. If ResourceManager has no instance, the subtitle becomes an
        // empty string and is still set.
        if (this.countValue > 0) {
            val subtitle: String =
                ResourceManager.getInstance()
                    ?.getFormattedStringFromContext(context, this.unitResId, this.countValue) ?: ""
            builder.setSubtitle(subtitle)
        }
        infoCell.bind(builder)
    }

    override fun item(): String {
        return StringUtils.formatPath2(this.knowledgeList, this.building)
    }

    override fun sectionName(): String {
        return "BuildingHeaderSection"
    }

    companion object {
        fun createDefault(
            building: AbstractUpgradableBuildingModelObject,
            habitatBuilding: HabitatBuilding?
        ): BuildingHeaderSection? {
            // Delegates to create with its default unitResId, StringIds.levelFormat.
            return create(building, habitatBuilding)
        }

        fun create(
            building: AbstractUpgradableBuildingModelObject,
            habitatBuilding: HabitatBuilding?,
            unitResId: Int = StringIds.levelFormat
        ): BuildingHeaderSection? {
            // A null habitatBuilding or null dependencies both yield a null section. Otherwise the
            // dependencies are cast to List<Knowledge> as they are.
            val knowledge = habitatBuilding?.dependencies
            return knowledge?.let {
                BuildingHeaderSection(
                    it as List<Knowledge>, building, building.nameResId, building.level, unitResId
                )
            }
        }
    }
}
