package com.mikepenz.materialdrawer.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import drawer.DrawerItem

/**
 * Stand-in for materialdrawer's MaterialDrawerSliderView: the served materialdrawer AARs are
 * rejected by this machine's aapt (float dimension resources), so the library is not used. This
 * plain view holds the header and the drawer items with their selection and click listener, and
 * shows the header only; it draws no item list.
 */
class MaterialDrawerSliderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private val items = ArrayList<DrawerItem<*>>()

    var headerView: View? = null
        set(value) {
            field?.let { removeView(it) }
            field = value
            value?.let { addView(it) }
        }

    var selectedItemPosition: Int = -1

    var onDrawerItemClickListener: ((View?, DrawerItem<*>, Int) -> Boolean)? = null

    val itemAdapter = ItemAdapter()

    val adapter = Adapter()

    /** Position of the item with this identifier, or -1 when there is none. */
    fun getPosition(identifier: Long): Int = items.indexOfFirst { it.identifier == identifier }

    inner class ItemAdapter {
        fun setNewList(newItems: List<DrawerItem<*>>) {
            items.clear()
            items.addAll(newItems)
        }

        fun set(position: Int, item: DrawerItem<*>) {
            items[position] = item
        }
    }

    inner class Adapter {
        fun getItem(position: Int): DrawerItem<*>? = items.getOrNull(position)
    }
}
