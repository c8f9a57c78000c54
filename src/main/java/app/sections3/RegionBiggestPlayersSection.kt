/*
 * Ranks the players that control the most of a region. Each row shows a 1-based rank with the
 * player's label, then the player's control count against total. Instances come only from
 * create(), which returns null for an empty list, so callers can skip adding the section. Tapping
 * a row reports that entry's stage value to onPlayerClick.
 */
package app.sections3

import android.content.Context
import app.section.Section
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.RegionControlsList
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import app.callback2.ResultCallback
import app.support.StringIds
import regions.RegionControl

class RegionBiggestPlayersSection private constructor(private val header: String?, private val biggestPlayers: RegionControlsList,
                                                      private val total: Int,
                                                      private val onPlayerClick: ResultCallback<Int>)
    : Section() {

    private val formatter = ResourceManager.getInstance()

    /**
     * Read once at construction from the session defaults; a later change to the setting is not
     * reflected in an existing section.
     */
    private val useThousandSeparator = GameSession2.getInstance().getDefaultValues().featureThousandSeparatorDetailViews

    override fun getItem(position: Int): Any? {
        return biggestPlayers.getAt(position)
    }

    override fun headerText(): String? {
        return header
    }

    override fun itemCount2(): Int {
        return biggestPlayers.size()
    }

    init {
        setSelectionListener { position -> onPlayerClicked(onPlayerClick, this, position) }
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val cellMain = cell as MainCell
        val regionControl = biggestPlayers.getAt(position) as RegionControl
        // The rank is position + 1, so position 0 shows as rank 1.
        cellMain.setTitle(formatter.getFormattedStringFromContext(context, StringIds.RANKED_PLAYER, (position + 1), regionControl.getLabel()))
        val count = formatter.formatNumberWithOptions(regionControl.value.toLong(), useThousandSeparator)
        // When create received a null total, this shows 0.
        val countOfRegions = formatter.formatNumberWithOptions(total.toLong(), useThousandSeparator)
        cellMain.setSubtitle(formatter.getStringWithArgs(StringIds.PLAYER_REGION_CONTROL, count, countOfRegions, regionControl.ownerId))
        cellMain.setContentVisible(position < itemCount() - 1, true)
    }

    override fun cellClass(position: Int): Class<out ICell> {
        return MainCell::class.java
    }

    override fun sectionName(): String {
        return "RegionBiggestPlayersSection"
    }

    companion object {

        /**
         * Reads the entry at the tapped position again from biggestPlayers and passes its stage,
         * not its ownerId.
         */
        private fun onPlayerClicked(onPlayerClick: ResultCallback<Int>, regionBiggestPlayersSection: RegionBiggestPlayersSection, position: Int) {
            val regionControl = regionBiggestPlayersSection.biggestPlayers.getAt(position) as RegionControl
            onPlayerClick.onResult(regionControl.stage)
        }

        fun create(header: String, biggestPlayers: RegionControlsList, total: Int?,
                   onPlayerClick: ResultCallback<Int>): RegionBiggestPlayersSection? {
            // An empty list yields null instead of a section with no rows.
            return if (biggestPlayers.hasItems()) {
                RegionBiggestPlayersSection(header, biggestPlayers, total ?: 0, onPlayerClick)
            } else {
                null
            }
        }
    }
}
