/*
 * Shows ranks with an icon, a formatted title and a subtitle of points that depends on the sort
 * mode: the rank's own points, or the points still missing above missingThreshold. rankingType
 * chooses both the header menu resource and the points string template, so the two vary together.
 * Choosing a sort item only calls sortBehaviorTypeAction, because sortBehaviorType is fixed for
 * this section and its rows keep the mode it was built with.
 */
package app.sections3

import androidx.appcompat.widget.Toolbar
import app.callback2.ResultCallback
import android.content.Context
import android.view.Menu
import android.view.MenuItem
import app.section.Section
import app.support.DrawableIds
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds
import app.ui.base.MenuConfig
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.RankTable
import com.dorrefen.bk.ui.game.castle.map.player.ranking.RankingSortBehaviorType
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import game.text.StringUtils

class RankingsSection(
    private val sortBehaviorType: RankingSortBehaviorType,
    private val ranks: List<RankTable.Rank>,
    private val missingThreshold: Int,
    private val title: Int,
    private val rankingType: Int,
    private val sortBehaviorTypeAction: (RankingSortBehaviorType) -> Unit
) : Section() {

    override fun headerResId(): Int = title

    // The sort menu depends on the ranking type; types 3 and 4 share one.
    override fun headerCell(): MenuConfig = MenuConfig(
        when (rankingType) {
            // Types 3 and 4 share a menu; any type other than 3 to 6 falls back to the default
            // menu.
            3, 4 -> MenuResources.rankingSortType3And4
            5 -> MenuResources.rankingSortType5
            6 -> MenuResources.rankingSortType6
            else -> MenuResources.rankingSortDefault
        },
        Toolbar.OnMenuItemClickListener { item: MenuItem ->
            when (item.itemId) {
                // Item ids other than the two sort items are ignored but still reported as
                // handled.
                MenuIds.sortRequiredPoints -> sortBehaviorTypeAction(RankingSortBehaviorType.REQUIRED_POINTS)
                MenuIds.sortMissingPoints -> sortBehaviorTypeAction(RankingSortBehaviorType.MISSING_POINTS)
            }
            true
        },
        ResultCallback<Menu> { menu: Menu ->
            when (sortBehaviorType) {
                // The menu callback checks the item matching the mode this section was built with.
                RankingSortBehaviorType.REQUIRED_POINTS -> menu.findItem(MenuIds.sortRequiredPoints).isChecked = true
                RankingSortBehaviorType.MISSING_POINTS -> menu.findItem(MenuIds.sortMissingPoints).isChecked = true
            }
        }
    )

    override fun itemCount2(): Int = ranks.size

    override fun cellClass(position: Int): Class<*>? = MainCell::class.java

    override fun bindCell(viewHelper: ICell, position: Int, context: Context?) {
        val cell = viewHelper as MainCell

        val rank = ranks[position]
        val resOwner = ResourceManager.getInstance()

        cell.setImageRes(rank.iconRes)
        // The title string id is looked up from rank.resourceName, with rank.name and rank.rank
        // also passed in for formatting.
        cell.setTitle(resOwner.getFormattedStringOrDefault(context, resOwner.getStringId(rank.resourceName), rank.name, rank.rank))

        val missingPoints = when (sortBehaviorType) {
            RankingSortBehaviorType.REQUIRED_POINTS -> {
                rank.points
            }
            RankingSortBehaviorType.MISSING_POINTS -> {
                // Clamped at zero. Example: threshold 1200 and points 1000 give 0, while threshold
                // 800 and points 1000 give 200.
                val missing: Int = if (this.missingThreshold >= rank.points) {
                    0
                } else {
                    rank.points - this.missingThreshold;
                }

                missing
            }
        }

        // A zero in missing mode shows the reached text instead of a number, but a rank worth 0
        // points in required mode is still shown as a formatted 0.
        if (this.sortBehaviorType === RankingSortBehaviorType.MISSING_POINTS && missingPoints == 0) {
            cell.setSubtitleRes2(context, StringIds.rankReached)
        } else {
            val points = resOwner.formatNumberWithSeparator(missingPoints.toLong())
            // Chosen with the same type grouping as the header menu, so types 3 and 4 share a
            // template too.
            val template = when (rankingType) {
                3, 4 -> StringIds.pointsType3And4
                5 -> StringIds.pointsType5
                6 -> StringIds.pointsType6
                else -> StringIds.pointsDefault
            }
            cell.setSubtitle(resOwner.getFormattedStringFromContext(context, template, points))
        }

        // Independent of the sort mode: a threshold equal to the rank's points counts as reached.
        if (this.missingThreshold >= rank.points) {
            cell.setRightImage(DrawableIds.rankReached)
        }

        // Only the last row passes false. With 3 ranks, positions 0 and 1 pass true and position 2
        // passes false.
        cell.setContentVisible(position < itemCount2() - 1, true)
    }

    override fun getItem(position: Int): Any = StringUtils.formatPath2(ranks[position], sortBehaviorType)

    override fun sectionName(): String = "RanksSection"

    companion object
}
