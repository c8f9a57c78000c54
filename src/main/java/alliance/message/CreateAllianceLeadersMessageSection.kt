/*
 * Extends the forum-thread compose section with one extra row at position 0. That row shows an
 * alliance-leaders icon and a title with the message string as its format argument. The topic row,
 * the body row and the item count are each moved up by one for the added row. Other positions go
 * to the parent's bindCell and getItem unchanged. Length limits come from the game session's
 * default values.
 */
package alliance.message

import app.callback2.ResultCallback
import android.content.Context
import app.forum.compose.CreateForumThreadSection
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell

class CreateAllianceLeadersMessageSection(
        private val message: String?,
        manageFabVisibilityAction: ResultCallback<Boolean>
) : CreateForumThreadSection(manageFabVisibilityAction) {
    companion object {}

    override fun sectionName(): String = "CreateAllianceLeadersMessageSection"

    override fun getBodyRow(): Int {
        // Row 0 is taken by the added row, so the parent's body index moves down one.
        return super.getBodyRow() + 1
    }

    override fun getTopicRow(): Int {
        return super.getTopicRow() + 1
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        (cell as MainCell).apply {
            // Applied to every cell before the position check, including the rows bound by the
            // parent.
            setContentVisible(false, false)
            when (position) {
                0 -> {
                    setImageRes(DrawableIds.alliance_leaders)
                    setTitle(ResourceManager.getInstance().getStringWithArgs(StringIds.message_to_alliance_leaders, message))
                }
                else -> super.bindCell(cell, position, context)
            }
        }
    }


    /**
     * One more than the parent, for the row at position 0. For example, a parent count of 2 gives
     * 3.
     */
    override fun itemCount2(): Int = super.itemCount2() + 1

    override fun getItem(position: Int): Any = when (position) {
        0 -> StringIds.message_to_alliance_leaders
        else -> super.getItem(position)
    }

    protected override fun headerResId(): Int = StringIds.new_message

    protected override fun getBodyMaxLength(): Int = GameSession2
            .getInstance()
            .getDefaultValues()
            .discussionEntryContentLength

    protected override fun getTopicMaxLength(): Int = GameSession2
            .getInstance()
            .getDefaultValues()
            .discussionTitleLength

}
