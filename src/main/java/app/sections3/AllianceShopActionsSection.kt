package app.sections3

import app.callback2.Action
import app.callback2.ResultCallback
import android.content.Context
import app.errors.BooleanUtils
import app.errors.DateFormatter
import app.section.Section
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.ui.game.alliance.buildings.AllianceBuildingUtils
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.common.model.BkDeviceDate
import game.text.StringUtils

/**
 * Shop and treasury deposit actions of the alliance.
 */
class AllianceShopActionsSection(
    player: Player2,
    private val depositCooldown: BkDeviceDate,
    private val lastDeposit: BkDeviceDate?,
    private val openDepositTreasuryAction: Action,
    private val openShopAction: Action,
    private val whatIsClicked: ResultCallback<Int>
) : Section() {

    /**
     * A deposit counts only when lastDeposit exists and is still in the future; a null date never
     * counts.
     */
    private val hasDeposit = lastDeposit != null && lastDeposit.isInFuture
    /**
     * Read once at construction, so the deposit permission does not change while this section
     * lives.
     */
    private val canDeposit = AllianceBuildingUtils.canDeposit(player)

    /**
     * Returns the number of cells for this section.
     */
    override fun itemCount2(): Int {
        // Two fixed rows (shop, deposit) plus a third info row only when hasDeposit; toInt turns
        // true into 1.
        return 2 + BooleanUtils.toInt(hasDeposit)
    }

    /**
     * Returns the class of the cell for a certain row item position
     *
     * @param position
     * @return The class for a certain cell identified by its position
     */
    override fun cellClass(position: Int): Class<*> {
        return MainCell::class.java
    }

    /**
     * Returns the Object that is bound to the cell for this section
     *
     * @param position The position of the cell in the section
     * @return The cell item for this position
     */
    override fun getItem(position: Int): Any? {
        return when (position) {
            0 -> StringIds.o1
            1 -> if (canDeposit) StringIds.q7 else NO_HEADER
            else -> StringUtils.formatPath2(StringIds.ts, lastDeposit?.time)
        }
    }

    /**
     * Binds a cell by reference typically updating the content of a `MainCell`
     */
    override fun bindCell(iCell: ICell, position: Int, context: Context?) {
        val cell = iCell as MainCell
        when {
            position == 0 -> {
                cell.setTitleRes(context, StringIds.o1)
                cell.setImageRes(DrawableIds.A)
                // The default button reports the fixed value 1437 through whatIsClicked,
                // separately from the shop click listener.
                cell.setDefaultButton( Action { whatIsClicked.onResult(1437)})
                cell.setOnClickListener{ openShopAction.call() }
            }
            position == 1 -> {
                // The deposit image is enabled only when depositing is allowed and no deposit is
                // recorded.
                cell.setImage(DrawableIds.c2, canDeposit && !hasDeposit)
                // A recorded deposit wins over permission: the row shows its date and gets no
                // click listener.
                if (hasDeposit && lastDeposit != null) {
                    cell.setTitleRes(context, StringIds.q7, false)
                    if (context != null) {
                        cell.setSubtitle(DateFormatter.format(context, lastDeposit))
                    }
                    selectItem(position)
                } else if (canDeposit) {
                    cell.setTitleRes(context, StringIds.q7)
                    cell.setOnClickListener{ openDepositTreasuryAction.call() }
                } else {
                    // Without a deposit or permission the row shows p7 with the cooldown date and
                    // is selected.
                    cell.setTitleRes(context, StringIds.p7)
                    if (context != null) {
                        cell.setSubtitle(DateFormatter.format(context, depositCooldown))
                    }
                    selectItem(position)
                }
                cell.setContentVisible(true, false)
            }
            // Third row only exists when hasDeposit, which already implies lastDeposit is
            // non-null; a null context leaves it empty.
            lastDeposit != null && context != null -> {
                cell.setTitleMulti(ResourceManager.getInstance().getFormattedStringFromContext(context, StringIds.ts, lastDeposit.formatDateTime(context)), null)
            }
        }
    }

    override fun headerResId(): Int {
        return StringIds.gk
    }

    /**
     * Section name generation strategy. Inheriting classes should implement
     * a mechanism on how to define the name of the section e.g. via a hashCode
     * or a constant name
     *
     * @return A new name of the section
     */
    override fun sectionName(): String? {
        return "AllianceShopActionsSection"
    }
}
