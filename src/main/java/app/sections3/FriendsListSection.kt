package app.sections3

import android.content.Context
import app.callback2.ResultCallback
import app.section.Section
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.InvitedFriend
import com.dorrefen.bk.model.InvitedFriends
import com.dorrefen.bk.model.alliance.OwnAlliance
import com.dorrefen.bk.model.server.BkInvitedFriend
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.bk.util.game.DiplomacyUtils

/**
 * [Section] that displays a list of [InvitedFriends].
 */
class FriendsListSection
/**
 * Constructor for this [Section]
 *
 * @param friends
 * The [InvitedFriends]. objects to display.
 * @param alliance
 * An [OwnAlliance], used to look up the diplomacy towards each friend's alliance.
 * @param memberClickCallback
 * A callback for member clicks. Pass null if the section should not be clickable.
 */
constructor(
    private val friends: InvitedFriends,
    private val alliance: OwnAlliance,
    private val memberClickCallback: ResultCallback<InvitedFriend?>?
) : Section() {
    private val localizer = ResourceManager.getInstance()
    // Count is captured once at construction; later changes to friends are not reflected in
    // itemCount2.
    private val friendCount = friends.size()

    init {
        setSelectionListener { row: Int -> this.onFriendSelected(row) }
    }

    private fun onFriendSelected(position: Int) {
        // A null callback makes rows inert while the selection listener stays registered.
        if (memberClickCallback != null) {
            memberClickCallback.onResult(friends.getFriend(position))
        }
    }

    override fun bindCell(iCell: ICell, position: Int, context: Context?) {
        val cell = iCell as MainCell
        // The cast assumes every friend is a BkInvitedFriend; any other InvitedFriend throws here.
        val friend = friends.getFriend(position) as BkInvitedFriend

        // Diplomacy rank is relative to the own alliance and drives the right-hand icon.
        val rank = alliance.diplomacy.statusFor(friend.allianceId)

        cell.setTitle(friend.friendNick)
        cell.setSubtitle(
            localizer.getFormattedStringFromContext(
                context,
                StringIds.Bv,
                localizer.formatNumberWithSeparator(friend.friendPoints.toLong())
            )
        )
        cell.setImageRes(DrawableIds.m6)
        cell.setRightImage(DiplomacyUtils.getDiplomacyTitleRes(rank))
        // The first flag is false only for the last row; the second is always true.
        cell.setContentVisible(position < itemCount2() - 1, true)
    }

    override fun getItem(position: Int): Any? {
        return Section.NO_HEADER
    }

    override fun headerResId(): Int {
        return StringIds.pc
    }

    override fun itemCount2(): Int {
        return friendCount
    }

    override fun cellClass(position: Int): Class<out ICell> {
        return MainCell::class.java
    }

    override fun sectionName(): String {
        return "FriendsListSection"
    }

    companion object {
        /**
         * Creates a new [FriendsListSection].
         *
         * @param friends
         * The [InvitedFriends] to display.
         * @param alliance
         * Own alliance, used to look up the diplomacy towards each friend's alliance.
         * @param cellMemberClicked
         * Click callback for a specific friend.
         * @return [FriendsListSection] or 'null' if there are no friends.
         */
        fun createSection(
            friends: InvitedFriends,
            alliance: OwnAlliance,
            cellMemberClicked: ResultCallback<InvitedFriend?>
        ): FriendsListSection? {
            // Empty friend lists yield null instead of a section with zero rows.
            if (!friends.isEmpty()) {
                return FriendsListSection(
                    friends,
                    alliance,
                    cellMemberClicked
                )
            }
            return null
        }
    }
}
