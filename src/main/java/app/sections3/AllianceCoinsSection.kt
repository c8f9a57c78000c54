/*
 * Shows one cell with the number of alliance coins that a set of selected resource amounts would
 * yield, plus an info menu in the header that runs whatIsThisAction. The caller stores the amounts
 * with setSelectedResources, keyed by resource id. item() returns that same array, and bindCell
 * turns it into a coin total using the per-id rates in coinValues, adjusted by a medal id found in
 * allianceMedals.
 */
package app.sections3

import android.content.Context
import android.util.SparseIntArray
import android.view.MenuItem
import app.section.SimpleSection
import app.ui.base.MenuConfig
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.view.BkValuesView.ValueItem
import ui.cells.ResourceCell
import app.callback2.Action
import app.support.DrawableIds
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds
import regions.MedalSnapshot

class AllianceCoinsSection(private val allianceMedals: List<MedalSnapshot>, private val whatIsThisAction: Action)
    : SimpleSection() {

    /**
     * Starts empty, so binding before setSelectedResources shows a total of 0.
     */
    private var selectedResources = SparseIntArray(0)

    fun setSelectedResources(resourceSet: SparseIntArray) {
        selectedResources = resourceSet
    }

    override fun cellClassOf(): Class<ResourceCell> {
        return ResourceCell::class.java
    }

    override fun item(): SparseIntArray {
        return selectedResources
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val resourceCell = cell as ResourceCell
        val resources = selectedResources
        var coins = 0
        for (i in 0 until resources.size()) {
            val id = resources.keyAt(i)
            val amount = resources.valueAt(i)

            // A medal snapshot is matched when its points equal the resource id; with no match the
            // id falls back to 0, which makes the remainder 0.
            val currentMedalId = allianceMedals.firstOrNull{ it.points == id }?.medalId ?: 0

            // A resource id missing from coinValues is skipped and adds no coins;
            // only ids 5 to 8 count.
            val amountPerCoin = coinValues[id] ?: continue
            // Example: id 6 with amount 1200 and medal id 750 gives remainder 750 % 500 = 250, so
            // coins grows by (1200 + 250) / 500 = 2; integer division drops the rest.
            val remainder = currentMedalId % amountPerCoin
            coins += (amount + remainder) / amountPerCoin
        }

        // With a null context the total is still computed, but no value is added to the cell.
        context?.let {
            val builder = ValueItem()
                    .setIcon2(DrawableIds.COINS)
                    .setTextRes(coins)

            resourceCell.addValue(builder.inflateView(it))
        }
    }

    override fun headerResId(): Int {
        return StringIds.EXPECTED_ALLIANCE_COINS
    }

    override fun headerCell(): MenuConfig? {
        // The header menu forwards to onMenuItemSelected; the item!! throws if the menu passes a
        // null item.
        return MenuConfig(MenuResources.INFO,  { item: MenuItem? -> onMenuItemSelected(this, item!!) })
    }

    override fun sectionName(): String {
        return "ExpectedAllianceCoinsSection"
    }

    companion object{
        // resource id -> amount needed per coin
        private val coinValues = mapOf(
                5 to 1000,
                6 to 500,
                7 to 200,
                8 to 1)

        /**
         * Returns true only for the INFO item, which consumes it; any other id returns false and
         * is left unhandled.
         */
        private fun onMenuItemSelected(allianceCoinsSection: AllianceCoinsSection, item: MenuItem): Boolean {
            if (item.itemId == MenuIds.INFO) {
                allianceCoinsSection.whatIsThisAction.call()
                return true
            }
            return false
        }
    }
}
