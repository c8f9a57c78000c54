/*
 * Shows one alliance as a single selectable cell with an icon, its name and its points as a
 * subtitle, and reports the alliance id when the cell is selected. The thousand-separator flag is
 * read once when the section is built, so a later change to the session's default values does not
 * reach an existing section.
 */
package app.sections3

import android.content.Context
import app.section.SimpleSection
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.alliance.Alliance
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import app.callback2.ResultCallback

class AllianceSection(
    private val alliance: Alliance,
    navigateToAlliance: ResultCallback<Int>
) : SimpleSection() {

    private val formatter = ResourceManager.getInstance()
    private val useThousandSeparator =
        GameSession2.getInstance().getDefaultValues().featureThousandSeparatorDetailViews

    init {
        setSelectionListener {
            // Only the id is handed to the callback; the whole Alliance is exposed through item().
            navigateToAlliance.onResult(alliance.id)
        }
    }

    override fun headerResId(): Int {
        return StringIds.alliance_header
    }

    override fun cellClassOf(): Class<*> {
        return MainCell::class.java
    }

    override fun bindCell(cell: ICell, position: Int, ctx: Context?) {
        val cell = cell as MainCell
        cell.setImageRes(DrawableIds.icon_alliance)
        // A null name becomes an empty title instead of leaving the title unset.
        cell.setTitle(alliance.name ?: "")
        val stylizedPoints =
            formatter.formatNumberWithOptions(alliance.points.toLong(), useThousandSeparator)
        cell.setSubtitle(formatter.getFormattedStringFromContext(ctx, StringIds.alliance_points_format, stylizedPoints))
    }

    override fun sectionName(): String {
        return "AllianceSection"
    }

    override fun item(): Alliance {
        return alliance
    }
}
