/*
 * Builds a header that shows a hero as a compact info cell. The cell holds the hero's name, an
 * image id from the hero and a building's dependencies as its values. A level subtitle is added
 * when the level is positive and details are requested. create returns null when the building or
 * its dependencies is null, so callers must cope with a missing header.
 */
package heroes.sections

import android.content.Context
import app.section.SimpleSection
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.HabitatBuilding
import com.dorrefen.bk.model.habitat.AbstractUpgradeableModelObject
import com.dorrefen.bk.model.server.Hero
import com.dorrefen.bk.ui.viewholder.cells.ICell
import ui.cells.CompactInfoCell
import ui.cells.InfoCell

class HeroHeaderSection private constructor(
        private val items: List<*>,
        private val modelObject: AbstractUpgradeableModelObject,
        private val imageId: Int,
        private val level: Int,
        private val descriptionId: Int,
        private val showDetails: Boolean
) : SimpleSection() {

    override fun bindCell(iCell: ICell, position: Int, context: Context?) {
        (iCell as CompactInfoCell).bind(
                InfoCell.InfoCellBuilder(
                        imageId,
                        modelObject.getName(context!!)
                )
                        .setValues(items)
                        .apply {
                            // Level 3 with showDetails true formats hero_level_format with 3.
                            // Level 0, or showDetails false, leaves the builder's subtitle unset.
                            if (level > 0 && showDetails) {
                                val subtitle = ResourceManager.getInstance()
                                        ?.getFormattedStringFromContext(
                                                context,
                                                descriptionId,
                                                level
                                        )
                                        ?: ""
                                setSubtitle(subtitle)
                            }
                        })
    }

    override fun cellClassOf(): Class<*> = CompactInfoCell::class.java

    override fun item(): Any = items

    override fun sectionName(): String {
        return "HeroHeaderSection"
    }

    companion object {
        /**
         * The constructor is private, so this is the only way to build the section. It fills the
         * constructor from the hero and the building's dependency list.
         */
        fun create(
                hero: Hero,
                building: HabitatBuilding?,
                showDetails: Boolean
        ): HeroHeaderSection? {
            val items = building?.dependencies
            return items?.let {
                HeroHeaderSection(
                        it,
                        hero,
                        hero.resolvedValue,
                        hero.level,
                        StringIds.hero_level_format,
                        showDetails
                )
            }
        }
    }
}
