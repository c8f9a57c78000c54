/*
 * Describes a player's rank as list rows. Row 0 pairs a rank-specific icon and title with the
 * point count, and a second subtitle row can appear only for rank 5. The same rank switch appears
 * twice, in bindCell for display and in getItem for the item value, and the two must map ranks to
 * the same title ids.
 */
package app.sections3

import android.content.Context
import app.section.Section
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import app.errors.BooleanUtils
import game.text.StringUtils

/**
 * Defines the section for the rank point explanation view.
 */
class RankPointsSection
/**
 * Constructs a new object from the given parameters.
 * @param rank The rank.
 * @param points The rank points the player currently has.
 */(
    private val rank: Int,
    private val points: Int
    ) : Section() {

        override fun itemCount2(): Int {
        // The row count depends only on whether rank equals 5, through BooleanUtils.toInt. The
        // else branches of bindCell and getItem serve that extra row.
        return 1 + BooleanUtils.toInt(rank == 5)
    }

    override fun cellClass(position: Int): Class<out ICell> {
        return MainCell::class.java
    }

    override fun bindCell(iCell: ICell, position: Int, context: Context?) {
        val cell = iCell as MainCell
        if (position == RANKING_DESCRIPTION_POSITION) {
            when (rank) {
                3 -> {
                    cell.setImageRes(DrawableIds.G6)
                    cell.setTitleRes(context, StringIds.Dl)
                }

                4 -> {
                    cell.setImageRes(DrawableIds.E1)
                    cell.setTitleRes(context, StringIds.Cl)
                }

                5 -> {
                    cell.setImageRes(DrawableIds.z3)
                    cell.setTitleRes(context, StringIds.Ec)
                }

                6 -> {
                    cell.setImageRes(DrawableIds.d4)
                    cell.setTitleRes(context, StringIds.Pf)
                }

                else -> {
                    cell.setImageRes(DrawableIds.G7)
                    cell.setTitleRes(context, StringIds.ck)
                }
            }
            // The point count goes only into the right-hand text of row 0; the explanation row
            // shows no number.
            val formatNumberWithSeparator = ResourceManager.getInstance()
                .formatNumberWithSeparator(
                    points.toLong()
                )
            cell.setRightText(formatNumberWithSeparator)
        } else {
            cell.setSubtitleRes(context, StringIds.Gr)
        }
    }

    override fun getItem(position: Int): Any? {
        return if (position == RANKING_DESCRIPTION_POSITION) {
            // Uses the same rank-to-title mapping as bindCell, combined with points through
            // StringUtils.formatPath2. The trailing !! throws NullPointerException if that call
            // returns null.
            when (rank) {
                3 -> StringUtils.formatPath2(
                    StringIds.Dl,
                    points
                )

                4 -> StringUtils.formatPath2(
                    StringIds.Cl,
                    points
                )

                5 -> StringUtils.formatPath2(
                    StringIds.Ec,
                    points
                )

                6 -> StringUtils.formatPath2(
                    StringIds.Pf,
                    points
                )

                else -> StringUtils.formatPath2(
                    StringIds.ck,
                    points
                )
            }!!
        } else {
            StringIds.Gr
        }
    }

    override fun sectionName(): String {
        return "RankPointsSection"
    }

    companion object {
        /**
         * The position of the rank row.
         */
        private const val RANKING_DESCRIPTION_POSITION = 0
    }
}
