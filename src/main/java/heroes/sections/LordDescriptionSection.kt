/*
 * Shows a lord's description text and, when asked, a favorites-only checkbox. The rows are built
 * once at construction as Item objects, and each supplies its cell class, title id and binding.
 * cellClass, getItem, bindCell and itemCount2 all index that one list. Toggling the checkbox
 * updates favoritesOnly, so a later rebind shows the new state, and reports the value through
 * favoriteHeroLister.
 */
package heroes.sections

import app.callback2.ResultCallback
import android.content.Context
import app.section.Section
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.viewholder.cells.BaseCell
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import java.util.LinkedList
import ui.cells.LinkTextCell

class LordDescriptionSection(
        private val descriptionId: Int,
        private var favoritesOnly: Boolean,
        showFavorites: Boolean,
        private val favoriteHeroLister: ResultCallback<Boolean>
) : Section() {
    /**
     * showFavorites is read only here, so the row set is fixed at one or two rows for the
     * section's lifetime.
     */
    private val rows = LinkedList<Item>().apply {
        add(DescriptionItem())
        if (showFavorites) {
            add(FavoriteItem())
        }

    }

    override fun sectionName(): String {
        return "LordDescriptionSection"
    }

    companion object {}

    override fun cellClass(position: Int): Class<*> = rows[position].getCellType()

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        (cell as BaseCell).apply {
            // The first flag is true for every row but the last. With both rows, only the
            // description row gets true; with the description alone, none does.
            setContentVisible(position < rows.size - 1, true)
            rows[position].bind(cell, context)
        }
    }

    override fun getItem(position: Int): Any = rows[position].getTitleId()

    override fun itemCount2(): Int = this.rows.size

    protected override fun headerResId(): Int = StringIds.lord_description

    /**
     * Each row type pairs a cell class with the code that binds it, so the section never switches
     * on position.
     */
    private abstract class Item {
        abstract fun getTitleId(): Any
        abstract fun getCellType(): Class<*>
        abstract fun bind(cell: ICell, context: Context?)
    }

    private inner class DescriptionItem: Item() {
        private val titleId : Int = StringIds.description
        private val cellClass : Class<*> = LinkTextCell::class.java

        override fun getCellType(): Class<*> = cellClass

        override fun getTitleId(): Int = titleId

        override fun bind(cell: ICell, context: Context?) {
            (cell as LinkTextCell).apply {
                clearMovement()
                // The description is resolved from descriptionId with the context passed to
                // bindCell on each bind.
                bindExpandable(ResourceManager.getInstance().getStringFromContext(context, descriptionId), true)
            }
        }
    }

    private inner class FavoriteItem : Item() {
        private val titleId: Int = StringIds.favorites
        private val cellClass: Class<*> = MainCell::class.java

        override fun getCellType(): Class<*> = cellClass

        override fun getTitleId(): Int = titleId

        override fun bind(cell: ICell, context: Context?) = (cell as MainCell).run {
            setTitleRes(context, StringIds.favorites_only)
            setCheckBox(favoritesOnly) { onFavoritesToggled(it as Boolean) }
        }

        private fun onFavoritesToggled(onlyFromFavorites: Boolean) {
            // Stored before notifying, so a rebind triggered by the listener already sees the new
            // value.
            favoritesOnly = onlyFromFavorites
            favoriteHeroLister.onResult(onlyFromFavorites)
        }
    }
}
