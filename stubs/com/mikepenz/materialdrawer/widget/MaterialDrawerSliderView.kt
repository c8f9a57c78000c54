package com.mikepenz.materialdrawer.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import drawer.DrawerItem

/**
 * Stand-in for materialdrawer's MaterialDrawerSliderView: the served materialdrawer AARs are
 * rejected by this machine's aapt (float dimension resources), so the library is not used. This
 * plain view holds the header and the drawer items with their selection and click listener, and
 * shows the header over one plain row per item (its title, description and icon) on a plain white sheet; a tap on a
 * row goes to the click listener.
 */
class MaterialDrawerSliderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private val items = ArrayList<DrawerItem<*>>()

    /** The header on top, then the item rows. */
    private val rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    init {
        setBackgroundColor(Color.WHITE) // opaque, as a drawer's sheet: the screen below does not show through its rows
        addView(ScrollView(context).apply { addView(rows) })
    }

    var headerView: View? = null
        set(value) {
            field?.let { rows.removeView(it) }
            field = value
            value?.let { rows.addView(it, 0) }
        }

    var selectedItemPosition: Int = -1
        set(value) {
            field = value
            showItems()
        }

    var onDrawerItemClickListener: ((View?, DrawerItem<*>, Int) -> Boolean)? = null

    val itemAdapter = ItemAdapter()

    val adapter = Adapter()

    /** Position of the item with this identifier, or -1 when there is none. */
    fun getPosition(identifier: Long): Int = items.indexOfFirst { it.identifier == identifier }

    private fun showItems() {
        rows.removeAllViews()
        headerView?.let { rows.addView(it) }
        items.forEachIndexed { position, item -> rows.addView(createRow(item, position)) }
    }

    private fun createRow(item: DrawerItem<*>, position: Int): View = TextView(context).apply {
        val title = if (item.titleRes != 0) context.getText(item.titleRes) else item.titleText
        text = if (item.description.isNullOrEmpty()) title else TextUtils.concat(title, "\n", item.description)
        setCompoundDrawablesRelativeWithIntrinsicBounds(item.iconRes, 0, 0, 0)
        minHeight = (48 * resources.displayMetrics.density).toInt()
        gravity = Gravity.CENTER_VERTICAL
        isSelected = position == selectedItemPosition
        setOnClickListener { onDrawerItemClickListener?.invoke(it, item, position) }
    }

    inner class ItemAdapter {
        fun setNewList(newItems: List<DrawerItem<*>>) {
            items.clear()
            items.addAll(newItems)
            showItems()
        }

        fun set(position: Int, item: DrawerItem<*>) {
            items[position] = item
            showItems()
        }
    }

    inner class Adapter {
        fun getItem(position: Int): DrawerItem<*>? = items.getOrNull(position)
    }
}
