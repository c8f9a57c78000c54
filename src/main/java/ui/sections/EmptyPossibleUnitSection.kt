/*
 * Shows a single row with the empty possible-units message. Its header text depends on
 * emptyAltTitle, and the header menu switches the units display between list and grid by passing
 * the choice to changeUnitsDisplayOptionAction.
 */
package ui.sections

import android.content.Context

import app.callback2.ResultCallback
import app.section.SimpleSection
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds
import app.ui.base.MenuConfig

import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell

class EmptyPossibleUnitSection(listMode: Boolean, private val emptyAltTitle: Boolean,
                               changeUnitsDisplayOptionAction: ResultCallback<Any?>) : SimpleSection() {
    /**
     * Kept from the constructor only to tick the matching menu entry in headerCell.
     */
    private val listMode: Boolean
    private val changeUnitsDisplayOptionAction: ResultCallback<Any?>

    override fun sectionName(): String =
            "EmptyPossibleUnitSection"

    override fun headerResId(): Int =
            if (emptyAltTitle) StringIds.possibleUnitsAltHeader else StringIds.possibleUnitsHeader

    /**
     * Returns the same string id that bindCell displays as the subtitle.
     */
    override fun item(): Any = StringIds.emptyPossibleUnits

    override fun cellClassOf(): Class<*> = MainCell::class.java

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val mainCell: MainCell = cell as MainCell
        mainCell.setContentVisible(false, false)
        mainCell.setSubtitleMulti(ResourceManager.getInstance().getStringFromContext(
                context, StringIds.emptyPossibleUnits))
    }

    override fun headerCell(): MenuConfig =
            MenuConfig(MenuResources.units_display_options,
                { item ->
                    changeUnitsDisplayOptionAction.onResult(item.getItemId() == MenuIds.showAsList)
                    // Every menu click is consumed. The callback gets true when showAsList was
                    // picked and false for any other item.
                    true
                },
                { menu -> menu.findItem(if (listMode) MenuIds.showAsList else MenuIds.showAsGrid).setChecked(true) })

    init {
        this.listMode = listMode
        this.changeUnitsDisplayOptionAction = changeUnitsDisplayOptionAction
    }
}
