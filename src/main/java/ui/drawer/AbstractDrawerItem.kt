package ui.drawer

import android.graphics.Typeface
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import style.TextStyle

/**
 * A drawer entry that draws its own row: it names its view type and layout, creates its view
 * holder and binds itself to it.
 */
abstract class AbstractDrawerItem<VH : RecyclerView.ViewHolder> : BaseCell() {
    open var textStyle: TextStyle? = null
    var typeface: Typeface? = null

    /** Runs after the item was bound to its row view. */
    var onPostBindViewListener: ((AbstractDrawerItem<*>, View) -> Unit)? = null

    abstract val type: Int
    abstract val layoutRes: Int
    open val isEnabled: Boolean
        get() = true

    abstract fun createViewHolder(v: View): VH

    /** Binds the shared state of an entry (its selection and enabled state) to the row view. */
    open fun bindViewHolder(viewHolder: VH, payloads: List<Any>) {
        viewHolder.itemView.isSelected = isSelected
        viewHolder.itemView.isEnabled = isEnabled
        viewHolder.itemView.tag = this
    }

    fun onPostBindView(item: AbstractDrawerItem<*>, view: View) {
        onPostBindViewListener?.invoke(item, view)
    }
}
