package ui.drawer

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.materialdrawer.util.getDividerColor
import com.mikepenz.materialdrawer.util.getHeaderTextColor
import drawer.DrawerItem
import res.DrawerConstants
import res.DrawerLayouts
import style.TextStyle

/**
 * drawer item which defines its own [RecyclerView.ViewHolder] and layout
 */
open class HeaderDrawerItem : AbstractDrawerItem<HeaderDrawerItem.DrawerViewHolder>(),
    DrawerItem<RecyclerView.ViewHolder> {

    override var textStyle: TextStyle? = null
    open var textColor: ColorStateList? = null

    private var enabled = false
    private var selected = false

    /*
         should the divider be shown above the view
     */
    private var showDivider = true

    /**
     * Binds the data of this [HeaderDrawerItem] to the given [DrawerViewHolder]
     *
     * @param viewHolder The viewHolder to which the data of this [HeaderDrawerItem] will be bound
     * @param payloads   List of Payloads for partial Bind
     */
    override fun bindViewHolder(
        viewHolder: DrawerViewHolder,
        payloads: List<Any>
    ) {
        // The base bind runs first so the header-specific settings below override whatever it
        // applied to the shared view.
        super.bindViewHolder(viewHolder, payloads)
        val ctx = viewHolder.itemView.context

        // set the identifier of the item view
        viewHolder.itemView.id = hashCode()

        // A header is never interactive, so the root is made non-clickable and disabled on every
        // bind, whatever state a recycled view holder carried.
        viewHolder.root.isClickable = false
        viewHolder.root.isEnabled = false

        // set the color for the text
        viewHolder.nameView
            .setTextColor(this.textColor ?: getHeaderTextColor(ctx))

        // set text styles
        TextStyle.applyStyle(this.textStyle, viewHolder.nameView)

        // set the typeface from the item
        typeface
            ?.let {
                // Without a typeface the previous one stays on the view, which may come from a
                // recycled holder.
                viewHolder.nameView.typeface = it
            }

        // show a possible divider
        if (this.showDivider) {
            // Visibility is set in both branches because recycled holders keep the state of the
            // item they last showed.
            viewHolder.divider.visibility = View.VISIBLE
        } else {
            viewHolder.divider.visibility = View.GONE
        }

        // set the background for the divider
        viewHolder.divider.setBackgroundColor(
            getDividerColor(
                ctx
            )
        )

        // trigger post bind view actions
        this.onPostBindView(this, viewHolder.itemView)
    }


    /**
     * the type of this item
     *
     * @return the type
     */
    override val type: Int
        get() = DrawerConstants.TYPE_HEADER

    /**
     * defines the layout which will be used for this item in the list
     *
     * @return the layout for this item
     */
    override val layoutRes: Int
        get() = DrawerLayouts.HEADER_LAYOUT


    /**
     * helper method to decide for the view to create the ViewHolder
     *
     * @param v the view
     * @return the ViewHolder for this item
     */
    override fun createViewHolder(v: View): DrawerViewHolder {
        return DrawerViewHolder(v)
    }


    /**
     * Selection is only stored here; binding never reads it, so it has no visible effect on the
     * header.
     */
    override var isSelected: Boolean
        get() = selected
        set(selected) {
            this.selected = selected
        }

    /**
     * Always false: enabled is never assigned in this class, so the header reports itself as
     * disabled.
     */
    override val isEnabled: Boolean
        get() = enabled

    /**
     * our ViewHolder
     */
    class DrawerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val root: View = view
        /**
         * Both lookups run once per holder; a layout without these ids would fail here rather than
         * at bind time.
         */
        val divider: View = view.findViewById<View>(DrawerConstants.DIVIDER_ID)!!
        val nameView: TextView = view.findViewById<TextView>(DrawerConstants.NAME_ID)!!
    }
}
