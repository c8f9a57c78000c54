/*
 * Shows donation goals as two rows: at position 0 a resource cell with an icon and name for each
 * goal id, and at position 1 a multi-line subtitle holding an explanatory string. cellClass and
 * bindCell both branch on position 1, so the cell class chosen and the cast in bindCell must
 * change together.
 */
package app.sections3

import android.content.Context
import app.model.collections.GameResourceList
import app.section.Section
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.server.GameResource
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.bk.view.BkValuesView
import ui.cells.ResourceCell

class DonationGoalsSection(
    gameResourceList: GameResourceList,
    resourceList: IntArray,
) : Section() {

    private val resources = gameResourceList
    private val resourceIds = resourceList

    /**
     * Builds views in the order of resourceIds and skips ids missing from the resource list, e.g.
     * ids [1, 5, 9] with 5 missing give two views. New views are inflated on every bind.
     */
    private fun buildValues(context: Context): Array<BkValuesView> {
        val values: MutableList<BkValuesView> = ArrayList(
            resourceIds.size
        )
        val resourceList = resources
        for (id in resourceIds) {
            var resource = resourceList.findById(id) as GameResource?
            if (resource != null) {
                values.add(
                    BkValuesView.ValueItem()
                        .setIcon2(resource.getIconId())
                        .setText2(resource.getName(context))
                        .inflateView(context)
                )
            }
        }
        return values.toTypedArray()
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        // Every position other than 1, in practice position 0, gets the resource cell; the values
        // need a Context, so without one they are not set, though content visibility still is.
        if (position != 1) {
            val resourceCell = cell as ResourceCell
            context?.apply {
                resourceCell.setValues(this, buildValues(this), 2)
            }
            resourceCell.setContentVisible(true, false)
        } else {
            val mainCell = cell as MainCell
            val subtitle = ResourceManager.getInstance().getStringFromContext(
                context,
                StringIds.server_goal_want_following_resources_for_current_server
            )
            mainCell.setSubtitleMulti(subtitle)
        }
    }

    /**
     * Every position returns the same id array.
     */
    override fun getItem(position: Int) = resourceIds

    override fun itemCount2() = 2

    override fun headerResId() = StringIds.donationGoalsHeader

    override fun cellClass(position: Int): Class<*> {
        return if (position == 1) {
            MainCell::class.java
        } else {
            ResourceCell::class.java
        }
    }

    override fun sectionName() = "DonationGoalsSection"
}
