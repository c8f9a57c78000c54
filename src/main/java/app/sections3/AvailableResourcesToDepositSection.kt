/*
 * Builds a deposit picker with one slider cell per resource in `resources`, followed by one button
 * cell. Each slider's upper bound is capped by the habitat's amount, the free room in the matching
 * alliance storage and `selectionLimit`. Changes reported by `selectionManager`'s listener are
 * recorded in `selectedAmounts`, and the whole map is passed to the callback after each change.
 * The button is enabled from `hasDepositable`, which is set only while resource cells are bound,
 * so its state reflects only the resource cells bound so far.
 */
package app.sections3

import android.content.Context
import android.util.SparseIntArray
import app.model.collections.GameResourceList
import app.section.Section
import app.support.StringIds
import app.callback2.FormattedText
import app.callback2.ResultCallback
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import com.dorrefen.bk.model.server.GameResource
import com.dorrefen.bk.ui.viewholder.cells.ButtonsCell
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.ResourceCell
import com.dorrefen.bk.view.SelectionManager
import kotlin.math.min

class AvailableResourcesToDepositSection(
    private val resources: HabitatResourceMap,
    private val allianceResources: HabitatResourceMap,
    private var selectionLimit: Int,
    resourcesSelectionChangedAction: ResultCallback<SparseIntArray?>
) : Section() {
    /**
     * Always the resource count plus one, for the trailing button row.
     */
    private var itemCount = 0
    /**
     * The button sits right after the last resource. For example, with 3 resources, positions 0–2
     * are resource cells and position 3 is the button, so `itemCount` is 4.
     */
    private var buttonPosition = 0
    /**
     * Maps resource id to selected amount and holds only positive amounts. The same instance is
     * handed to the callback on every change.
     */
    private val selectedAmounts: SparseIntArray = SparseIntArray()
    private val selectionManager: SelectionManager = SelectionManager()
    private val gameResources: GameResourceList =
        GameSession2.getInstance().getGameState().resources
    /**
     * Starts false and only ever switches to true in `bindCell`.
     */
    private var hasDepositable = false

    init {
        itemCount = resources.size() + 1
        buttonPosition = resources.size()
        // Every (resourceId, amount) pair reported by the selection manager is routed into
        // `updateSelection` together with the caller's callback.
        selectionManager.setListener(FormattedText<Int?, Int?> { resourceId: Int?, amount: Int? ->
            updateSelection(
                resourcesSelectionChangedAction,
                resourceId,
                amount
            )
        })
        selectionManager.setTotal(selectionLimit)
    }

    private fun updateSelection(
        resourcesSelectionChangedAction: ResultCallback<SparseIntArray?>,
        resourceId: Int?,
        amount: Int?
    ) {
        // Both arguments are force-unwrapped, so a null from the listener throws here. A zero or
        // negative amount deletes the key rather than storing it, so absent keys read back as 0.
        if (amount!! > 0) {
            selectedAmounts.put(resourceId!!, amount)
        } else {
            val index = selectedAmounts.indexOfKey(resourceId!!)
            if (index >= 0) {
                selectedAmounts.removeAt(index)
            }
        }
        // Fires after both adds and removals, always passing the full current selection.
        resourcesSelectionChangedAction.onResult(selectedAmounts)
    }

    private fun selectDefaultResources() {
        // The button's action goes through here. What is distributed is decided by
        // `SelectionManager`, given `true` and this fixed id set.
        selectionManager.distributeTo(true, hashSetOf(6, 5))
    }

    /**
     * Every position returns `NO_HEADER`.
     */
    override fun getItem(position: Int): Any? {
        return NO_HEADER
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        if (position == buttonPosition) {
            (cell as ButtonsCell).addButton(
                ButtonsCell.ButtonItem(context,
                    StringIds.hb
                )
                    .setEnabled(hasDepositable)
                    .setAction {
                        selectDefaultResources()
                    }
            )
        } else {
            val resource = resources.getResourceAt(position)
            if (resource != null) {
                val resourceId = resource.type
                var maxDepositable = resource.amount
                val allianceResource = allianceResources.getResource(resourceId)
                if (allianceResource!= null) {
                    // For example, if the habitat holds 500, and the alliance stores 800 of 1000,
                    // then min(200, 500) = 200. A full alliance store yields 0. With no alliance
                    // entry, the habitat's full amount is kept.
                    maxDepositable =
                        if (allianceResource.storedAmount < allianceResource.capacity) {
                            min(
                                allianceResource.capacity - allianceResource.storedAmount,
                                maxDepositable
                            )
                        } else {
                            0
                        }
                }
                val gameResource = gameResources.findById(resourceId)
                // `SparseIntArray` returns 0 for a missing key, so unselected resources start at
                // 0.
                val selected = selectedAmounts[resourceId]
                val resourceCell = cell as ResourceCell
                resourceCell.reset()
                resourceCell.initializeListeners2()
                resourceCell.setMaxAmount(maxDepositable)
                // The slider range is also capped by `selectionLimit`. For example, with 200
                // depositable and a limit of 150, the range is 0..150, while `setMaxAmount` still
                // receives 200.
                resourceCell.setRange(
                    0, min(
                        maxDepositable,
                        selectionLimit
                    )
                )
                resourceCell.setValue(selected)
                resourceCell.setSavedValue(resourceId)
                if (gameResource != null) {
                    resourceCell.setThumbDrawable((gameResource as GameResource).iconId)
                }
                selectionManager.addCell(resourceCell)
                if (maxDepositable > 0) {
                    hasDepositable = true
                }
            }
        }
    }

    override fun headerResId(): Int {
        return StringIds.y2
    }

    override fun itemCount2(): Int {
        return itemCount
    }

    override fun cellClass(position: Int): Class<*> {
        return if (position == buttonPosition) ButtonsCell::class.java else ResourceCell::class.java
    }

    override fun sectionName(): String {
        return "AvailableResourcesToDepositSection"
    }
}
