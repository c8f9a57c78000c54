/*
 * Shows one row listing friend-invite rewards under a header title supplied by the caller. The
 * init block adds a single CELL_FRIEND_REWARD entry, so itemCount2 is 1 and only position 0 is
 * valid. bindCell passes the section's FriendInvite to that entry's configure, which appends one
 * value view per reward param to a ResourceCell.
 */
package com.dorrefen.bk.ui.game.alliance.sections

import android.content.Context
import app.section.Section
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.view.BkValuesView
import friendinvite.FriendInvite
import java.util.LinkedList
import ui.cells.ResourceCell

class FriendsRewardsListSection(
    private val friendInviteYield: FriendInvite,
    private val rewardTitle: String
) : Section() {
    private val cellTypes = LinkedList<CellType>()

    private enum class CellType {
        CELL_FRIEND_REWARD {
            override val cellClass: Class<*>
                get() = ResourceCell::class.java

            override fun configure(
                cell: ICell,
                position: Int,
                context: Context?,
                friendInvite: FriendInvite?
            ) {
                val resourceCell = cell as ResourceCell
                if (friendInvite != null) {
                    val params = friendInvite.params
                    if (params != null && context != null) {
                        // Each param becomes its own view with its icon and amount, so three
                        // params give three views; a null invite, null params or a null context
                        // adds none.
                        for (item in params) {
                            resourceCell.addView(BkValuesView.ValueItem()
                                .setIcon2(item.icon)
                                .setTextRes(item.amount)
                                .inflateView(context))
                        }
                    }
                }
            }
        };

        abstract fun configure(
            cell: ICell,
            position: Int,
            context: Context?,
            friendInvite: FriendInvite?
        )

        abstract val cellClass: Class<*>?
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        cellTypes[position].configure(cell, position, context, friendInviteYield)
    }

    override fun getItem(position: Int): Any? {
        // The row's item is its cell class, the same value cellClass returns.
        return cellTypes[position].cellClass
    }

    override fun headerText(): String? {
        // The header is the title string given at construction rather than a resource id.
        return rewardTitle
    }

    override fun itemCount2(): Int {
        return cellTypes.size
    }

    override fun cellClass(position: Int): Class<*>? {
        return cellTypes[position].cellClass
    }

    override fun sectionName(): String {
        return "FriendsRewardsListSection"
    }

    init {
        cellTypes.add(CellType.CELL_FRIEND_REWARD)
    }

    companion object
}
