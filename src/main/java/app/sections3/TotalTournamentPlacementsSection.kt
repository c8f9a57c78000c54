/*
 * A single-row section showing the total tournament placements: an icon, a title and the placement
 * count, formatted with the session's thousand-separator flag. item() supplies the placements key
 * formatted with the count as the section's item.
 */
package app.sections3

import android.content.Context
import app.section.SimpleSection
import app.support.DrawableIds
import app.support.StringKeys
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import game.text.StringUtils

class TotalTournamentPlacementsSection(private val placement: Int) : SimpleSection() {

    private val numberFormatter = ResourceManager.getInstance()
    /**
     * Read once when the section is created.
     */
    private val thousandSeparators = GameSession2.getInstance().defaultValues.featureThousandSeparatorDetailViews

    override fun item(): String {
        return StringUtils.formatPath2(StringKeys.total_tournament_placements, placement)
    }

    override fun cellClassOf() = MainCell::class.java

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        (cell as MainCell).apply {
            setImageRes(DrawableIds.tournament_placements)
            setTitleRes(context, StringKeys.total_tournament_placements)
            // The count is widened to Long before it is formatted with the separator flag.
            setRightText(numberFormatter.formatNumberWithOptions(placement.toLong(), thousandSeparators))
        }
    }

    override fun sectionName() = "TotalTournamentPlacementsSection"

    companion object
}
