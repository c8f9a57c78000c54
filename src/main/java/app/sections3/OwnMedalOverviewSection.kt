/*
 * Lists the alliance's medal snapshots under the own medal overview header, one MainCell row per
 * snapshot. Each row gets a title and subtitle formatted from the snapshot fields, the rank with
 * separators as right text, and an image resource taken from the snapshot's selection field.
 */
package app.sections3

import android.content.Context
import app.section.Section
import app.support.StringKeys
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import regions.MedalSnapshot

class OwnMedalOverviewSection(private val allianceMedals: List<MedalSnapshot>) : Section() {

    private val numberFormatter = ResourceManager.getInstance()

    override fun getItem(position: Int): Any {
        return allianceMedals[position]
    }

    override fun itemCount2(): Int {
        return allianceMedals.size
    }

    override fun cellClass(position: Int): Class<*> {
        return MainCell::class.java
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        (cell as MainCell).apply {
            // Position indexes the constructor list directly, so it must be below
            // allianceMedals.size.
            allianceMedals[position].let { medal ->
                setTitle(numberFormatter.getFormattedStringFromContext(context, StringKeys.medal_title, medal.imageUrl))
                // The subtitle format receives the medal id, widened to Long and formatted with
                // separators, followed by the same image URL value the title uses.
                setSubtitle(numberFormatter.getFormattedStringFromContext(
                        context,
                        StringKeys.medal_subtitle,
                        numberFormatter.formatNumberWithSeparator(medal.medalId.toLong()),
                        medal.imageUrl)
                )
                setRightText(numberFormatter.formatNumberWithSeparator(medal.rank.toLong()))
                // The selection field is used directly as a drawable resource id.
                setImageRes(medal.selection)
                // The first flag is true on every row, including the last, while the region lists
                // pass false for their last row.
                setContentVisible(true, false)
            }
        }
    }

    override fun headerResId() = StringKeys.own_medal_overview

    override fun sectionName() = "OwnMedalOverviewSection"

    companion object

}
