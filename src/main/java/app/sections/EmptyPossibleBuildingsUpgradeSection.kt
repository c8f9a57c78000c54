/*
 * Placeholder section for when there are no possible upgrades. It shows a single MainCell with its
 * content hidden and a subtitle saying so, under the possible-upgrades header. Its header carries
 * the same display-option menu as BuildingUpgradeSection. The menu marks the entry matching the
 * constructor flag and reports true to the callback only when the enabled entry is picked.
 */
package app.sections

import app.callback2.ResultCallback
import android.content.Context
import android.view.Menu
import android.view.MenuItem
import app.section.SimpleSection
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds
import app.ui.base.MenuConfig
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell

class EmptyPossibleBuildingsUpgradeSection(private val displayOptionChecked: Boolean,
                                           private val changeUnitsDisplayOptionAction: ResultCallback<Any?>
) : SimpleSection() {

    /**
     * Always returns true so the click counts as handled; the stored flag itself is not changed.
     */
    private fun onDisplayOptionSelected(item: MenuItem): Boolean {
        changeUnitsDisplayOptionAction.onResult(item.itemId == MenuIds.displayOptionEnabled)
        return true
    }

    private fun checkDisplayOption(menu: Menu) {
        // Both menu ids must be present, because the found item is used without a null check.
        val item = menu.findItem(if (displayOptionChecked) MenuIds.displayOptionEnabled else MenuIds.displayOptionDisabled)
        item.isChecked = true
    }

    override fun cellClassOf(): Class<*> {
        return MainCell::class.java
    }

    override fun item(): Int? {
        return StringIds.noPossibleUpgrades
    }

    override fun headerResId(): Int {
        return StringIds.possibleUpgrades
    }

    /**
     * Position is ignored because the section has a single cell; the subtitle text is resolved
     * through ResourceManager with the supplied context, which may be null.
     */
    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val mainCell = cell as MainCell
        mainCell.setContentVisible(false, false)
        val resourceManager = ResourceManager.getInstance()
        mainCell.setSubtitle(resourceManager.getStringFromContext(context, StringIds.noPossibleUpgrades))
    }

    override fun sectionName(): String {
        return "EmptyPossibleBuildingsUpgradeSection"
    }

    override fun headerCell(): MenuConfig {
        return MenuConfig(MenuResources.displayOptions, { item -> this.onDisplayOptionSelected(item) }, { menu1 ->
            this.checkDisplayOption(menu1)
        })
    }

    companion object {}
}
