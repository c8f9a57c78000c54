/*
 * Builds a two-row list section of friend actions, a rewards row and an invite row, each drawn as
 * a MainCell with a title and an icon. The init block fills cellTypes with REWARDS and then
 * INVITE_FRIENDS, so position 0 is rewards and position 1 is invite for bindCell, getItem and the
 * selection listener alike. Binding hands the cell to the matching enum entry's configure, which
 * reads the actions held by the section. Tapping a row calls rewardsAction or inviteAction, while
 * the invite row's button runs friendsInviteAction.
 */
package com.dorrefen.bk.ui.game.alliance.sections

import android.content.Context
import app.callback2.Action
import app.section.Section
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.viewholder.cells.BaseCell
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import java.util.LinkedList

class FriendsActionsSection(
    private var rewardsAction: Action?,
    private var inviteAction: Action?,
    private var friendsInviteAction: Action?
) : Section() {
    /**
     * Holds the rows in position order; every position-based override indexes into it, so a
     * position outside 0 until its size throws.
     */
    private val cellTypes = LinkedList<FriendCellType>()

    enum class FriendCellType {
        REWARDS {
            override fun configure(
                cell: ICell,
                context: Context?,
                parameters: FriendsActionsSection
            ) {
                val mainCell = cell as MainCell
                mainCell.setTitle(
                    ResourceManager.getInstance().getStringFromContext(context, StringIds.friendsRewardsTitle)
                )
                mainCell.setImageRes(DrawableIds.friendsRewardsIcon)
            }
        },
        INVITE_FRIENDS {
            override fun configure(
                cell: ICell,
                context: Context?,
                parameters: FriendsActionsSection
            ) {
                val mainCell = cell as MainCell
                mainCell.setTitle(
                    ResourceManager.getInstance().getStringFromContext(context, StringIds.inviteFriendsTitle)
                )
                mainCell.setImageRes(DrawableIds.inviteFriendsIcon)
                // Only the invite row gets a button, and it is wired to the third action; a null
                // action is passed on as it stands.
                mainCell.setDefaultButton(parameters.friendsInviteAction)
            }
        };

        abstract fun configure(cell: ICell, context: Context?, parameters: FriendsActionsSection)
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        // Configure runs first, then visibility is set; with two rows, position 0 gives 0 < 1,
        // which is true, and position 1 gives 1 < 1, which is false.
        cellTypes[position].configure(cell, context, this)
        // The last cell has no separator below it
        (cell as BaseCell).setContentVisible(position < itemCount2() - 1, true)
    }

    override fun getItem(position: Int): Any? {
        val type = cellTypes[position]
        return when (type) {
            FriendCellType.REWARDS -> StringIds.friendsRewardsTitle
            FriendCellType.INVITE_FRIENDS -> StringIds.inviteFriends
        }
    }

    override fun headerResId(): Int {
        return StringIds.friendsActionsHeader
    }

    override fun itemCount2(): Int {
        return cellTypes.size
    }

    override fun cellClass(position: Int): Class<*>? {
        return MainCell::class.java
    }

    override fun sectionName(): String {
        return "FriendsActionsSection"
    }

    private fun addCellTypes() {
        cellTypes.add(FriendCellType.REWARDS)
        cellTypes.add(FriendCellType.INVITE_FRIENDS)
    }

    companion object {
        /**
         * Takes the invite action first but hands the actions to the constructor by role: rewards,
         * then invite, then the help action for the invite button.
         */
        fun create(
            navigateToFriendsInvite: Action,
            navigateToFriendsRewards: Action,
            whatIsFriendsInvite: Action
        ): FriendsActionsSection {
            return FriendsActionsSection(
                navigateToFriendsRewards,
                navigateToFriendsInvite,
                whatIsFriendsInvite
            )
        }
    }

    /**
     * Runs after cellTypes is initialized because property initializers and init blocks execute in
     * textual order; moving this block above the field would index a list that is still null.
     */
    init {
        addCellTypes()
        setSelectionListener { position ->
            val type = cellTypes[position]
            when (type) {
                FriendCellType.REWARDS -> {
                    // With a null action the tap has no effect.
                    rewardsAction?.call()
                }
                FriendCellType.INVITE_FRIENDS -> {
                    inviteAction?.call()
                }
            }
        }
    }
}
