/*
 * Lists the habitat found by an expansion, then each additional habitat from the report, as
 * clickable rows. Row positions map to data as position 0 to the found habitat and position n to
 * habitats[n - 1], so three additional habitats give four rows. getItem, bindCell and the click
 * handler share this mapping, and a click passes the row's map coordinates to the callback as a
 * Pair of x and y.
 */
package app.report.sections

import android.content.Context
import app.callback2.ResultCallback
import app.section.Section
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.habitat.PublicHabitat
import com.dorrefen.bk.model.server.BkServerReportHabitat
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.bk.util.game.HabitatUtils

class ExpansionHabitatsSection private constructor(
        private val habitat: PublicHabitat,
        private val habitats: Array<BkServerReportHabitat?>,
        castleClickCallback: ResultCallback<Any?>
) : Section() {

    companion object {

        @JvmStatic
        fun create(foundHabitat: PublicHabitat?, foundAdditionally: Array<BkServerReportHabitat?>?,
                   onCastleClick: ResultCallback<Any?>
        ): ExpansionHabitatsSection? {
            // No section is built without additional habitats, so at least two rows always exist.
            return if (foundHabitat != null && foundAdditionally != null && foundAdditionally.isNotEmpty()) {
                ExpansionHabitatsSection(foundHabitat, foundAdditionally, onCastleClick)
            } else null
        }

        // Row 0 is the found habitat, the following rows are the additional habitats
        private fun notifyCastleClicked(castleClickedCallback: ResultCallback<Any?>,
                                        section: ExpansionHabitatsSection, position: Int) {
            if (position == 0) {
                castleClickedCallback.onResult(Pair(section.habitat.mapX, section.habitat.mapY))
            } else {
                // A null entry produces no callback.
                section.habitats[position - 1]?.let { habitat ->
                    castleClickedCallback.onResult(Pair(habitat.mapX, habitat.mapY))
                }
            }
        }
    }

    /**
     * Resolved once when the section is constructed.
     */
    private val resourceProvider = ResourceManager.getInstance()

    init {
        // Works for any row: the position decides which habitat's coordinates are sent.
        setSelectionListener { i -> notifyCastleClicked(castleClickCallback, this, i) }
    }

    override fun headerResId(): Int {
        return StringIds.expansion_habitats_header
    }

    override fun itemCount2(): Int {
        // The extra row is the found habitat at position 0.
        return habitats.size + 1
    }

    override fun getItem(position: Int): Any? {
        return if (position == 0) {
            habitat
        } else {
            habitats[position - 1]
        }
    }

    override fun cellClass(position: Int): Class<MainCell> {
        return MainCell::class.java
    }

    override fun sectionName(): String {
        return "ReportExpansionHabitatsSection"
    }

    override fun bindCell(iCell: ICell, position: Int, context: Context?) {
        val mainCell = iCell as MainCell
        // The first flag is false only on the last row; with four rows it is true for positions 0
        // to 2.
        mainCell.setContentVisible(position < itemCount2() - 1, true)
        if (position == 0) {
            mainCell.setImageRes(habitat.publicType.res.iconRes())
            mainCell.setTitle(habitat.getLocalizedName(context))
            val habitatName = resourceProvider.getStringFromContext(context,
                    habitat.publicType.res.nameRes())
            val ownerName = resourceProvider.getStringFromContext(context, StringIds.habitat_owner)
            // The subtitle joins the habitat type name with the owner text.
            mainCell.setSubtitle(resourceProvider.getFormattedStringFromContext(context,
                    StringIds.habitat_type_owner_format, habitatName, ownerName))
        } else {
            // A null entry leaves the cell without a new image, title or subtitle.
            habitats[position - 1]?.let { habitat ->
                mainCell.setImageRes(HabitatUtils.publicTypeById(habitat.publicHabitatType).res.iconRes())
                mainCell.setTitle(habitat.resolveName(context, habitat.publicHabitatType))
                mainCell.setSubtitle(resourceProvider.getFormattedStringFromContext(context,
                        StringIds.additional_habitat_format, position))
            }
        }
    }
}
