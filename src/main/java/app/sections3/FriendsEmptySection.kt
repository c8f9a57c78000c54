/*
 * Shows one fixed row under the friends header, titled with the friends empty text that item()
 * returns.
 */
package app.sections3

import android.content.Context
import app.section.SimpleSection
import app.support.StringKeys
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell

class FriendsEmptySection : SimpleSection() {
    override fun bindCell(cell: ICell, position: Int, context: Context) {
        val mainCell = cell as MainCell
        // item() supplies the string resource id that is used as the title here.
        mainCell.setTitleRes(context, item())
    }

    override fun cellClassOf(): Class<MainCell> = MainCell::class.java

    override fun sectionName(): String =
            "FriendsEmptySection"

    override fun item(): Int = StringKeys.friendsEmptyText

    override fun headerResId(): Int = StringKeys.friendsHeader
}
