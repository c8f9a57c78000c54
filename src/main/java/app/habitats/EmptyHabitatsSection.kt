/*
 * Single-row section that holds the selected public type and binds it into a MainCell. The
 * subtitle is built from emptyTypeFormat and the type's localized name.
 */
package app.habitats

import android.content.Context
import app.section.SimpleSection
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.habitat.PublicHabitat.Type.PublicType
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell

class EmptyHabitatsSection(
        private val selectedType: PublicType
) : SimpleSection() {
    /**
     * Fetched once at construction and reused on each bind.
     */
    private val localizer = ResourceManager.getInstance()

    override fun cellClassOf(): Class<MainCell> {
        return MainCell::class.java
    }

    override fun item(): PublicType {
        return selectedType
    }

    override fun sectionName(): String {
        return TAG
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val mainCell = cell as MainCell
        // With a null context the cell is left unbound and keeps any text it already had.
        if (context != null) {
            val type = localizer.getStringFromContext(context, selectedType.res.nameRes())
            mainCell.setSubtitleMultiText(
                    localizer.getFormattedStringFromContext(context, StringIds.emptyTypeFormat, type))
        }
    }

    companion object {
        private const val TAG = "EmptyHabitatsSection"
    }
}
