/*
 * Builds one list row per icon, each with its image, its localized title and a radio button that
 * is checked only for the icon equal to selectedItem. A row click and a radio tap both report that
 * row's icon through changeAction. The section is a fixed snapshot, and the presenter builds a new
 * one whenever the choice changes.
 */
package com.dorrefen.bk.ui.main.gameoptions.appicon

import android.content.Context
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.bk.util.appicons.AppIconsManager.AppIcon
import app.section.Section
import app.support.StringIds
import game.text.StringUtils

class AppIconSection(
        private val items: List<AppIcon>,
        private val selectedItem: AppIcon,
        private val changeAction: (AppIcon) -> Unit
) : Section() {

    init {
        setItemClickListener { _, position -> changeAction(items[position]) }
    }

    override fun headerResId() = StringIds.app_icon

    override fun sectionName(): String =
            AppIconSection::class.java.simpleName

    override fun itemCount2(): Int =
            items.size

    override fun getItem(position: Int): Any =
            StringUtils.formatPath2(items[position], selectedItem)

    override fun cellClass(position: Int): Class<*>? =
            MainCell::class.java

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        (cell as MainCell).apply {
            val icon = items[position]

            setImageRes(icon.icon)

            setTitle(
                    ResourceManager
                            .getInstance()
                            .getStringFromContext(context, icon.title)
            )

            setRadio(icon == selectedItem) {
                changeAction(icon)
            }
        }
    }
}
