package ui.drawer

import androidx.recyclerview.widget.RecyclerView
import app.callback2.Action
import drawer.DrawerItem

/**
 * A plain drawer entry: a title, an icon and a description line. Its badge number is the
 * identifier by which the drawer finds the entry again to replace it, and its click action is
 * kept as the tag that the drawer's click listener runs.
 */
open class BaseCell : DrawerItem<RecyclerView.ViewHolder> {
    override var identifier: Long = -1L
    override var tag: Any? = null
    override var isSelected: Boolean = false
    override var titleRes: Int = 0
    override var titleText: CharSequence? = null
    override var iconRes: Int = 0
    override var description: CharSequence? = null

    fun setBadge(badge: Int) {
        identifier = badge.toLong()
    }

    fun setOnClick(action: Action) {
        tag = action
    }
}
