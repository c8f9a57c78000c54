/*
 * Shows a treasury deposit row, plus a second row with the last deposit's date while a deposit is
 * still in cooldown. `isOnCooldown` and `canDeposit` are computed once at construction, so a
 * section instance does not change state as time passes. Row 0 takes one of three forms: cooling
 * down, depositable (which opens the treasury on click), or not allowed.
 */
package app.sections3

import android.content.Context
import android.view.View
import app.errors.BooleanUtils
import app.errors.DateFormatter
import app.section.Section
import app.support.DrawableIds
import app.support.StringIds
import app.callback2.Action
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.ui.game.alliance.buildings.AllianceBuildingUtils
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.common.model.BkDeviceDate
import game.text.StringUtils

class TreasuryDepositSection(
    player: Player2,
    private val depositCooldown: BkDeviceDate,
    private val lastDeposit: BkDeviceDate?,
    private val titleResId: Int?,
    private val openTreasuryAction: Action
) : Section() {
    private val isOnCooldown: Boolean
    private val canDeposit: Boolean

    /**
     * Passes a null title so `headerResId` falls back to `gk`.
     */
    constructor(
        player: Player2,
        depositCooldown: BkDeviceDate,
        lastDeposit: BkDeviceDate?,
        openTreasuryAction: Action
    ) : this(
        player,
        depositCooldown,
        lastDeposit,
        null,
        openTreasuryAction
    )

    init {
        // A `lastDeposit` time still in the future counts as cooldown. Its remaining time is what
        // row 0 shows.
        isOnCooldown = lastDeposit != null && lastDeposit!!.isInFuture()
        canDeposit = AllianceBuildingUtils.canDeposit(player)
    }

    private fun onOpenTreasuryClick(view: View) {
        openTreasuryAction.call()
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val mainCell = cell as MainCell
        if (position == 0) {
            // The image is enabled only when depositing is allowed and no cooldown is active.
            mainCell.setImage(DrawableIds.c2, canDeposit && !isOnCooldown)
            // Cooldown is checked first, so it wins even when `canDeposit` is true.
            if (isOnCooldown && lastDeposit != null) {
                mainCell.setTitleRes(context, StringIds.q7, false)
                // Without a context, the remaining-time subtitle is left unset.
                if (context != null) {
                    mainCell.setSubtitle(
                        DateFormatter.formatRemainingTime(context, lastDeposit)
                    )
                }
                selectItem(position)
            } else if (canDeposit) {
                mainCell.setTitleRes(context, StringIds.q7)
                mainCell.setOnClickListener { view ->
                    onOpenTreasuryClick(view)
                }
            } else {
                // When deposits are not allowed, the subtitle counts down to `depositCooldown`
                // instead of `lastDeposit`.
                mainCell.setTitleRes(context, StringIds.p7)
                if (context != null) {
                    mainCell.setSubtitle(
                        DateFormatter.formatRemainingTime(
                            context,
                            depositCooldown
                        )
                    )
                }
                selectItem(position)
            }
            mainCell.setContentVisible(true, false)
        } else {
            // Row 1 exists only during cooldown, which already implies `lastDeposit` is non-null.
            // A null context still leaves the row untitled.
            if (lastDeposit != null && context != null) {
                val depositedBy: String? = ResourceManager.getInstance().getFormattedStringFromContext(
                    context,
                    StringIds.ts, lastDeposit!!.formatDate(context)
                )
                mainCell.setTitleMulti(depositedBy as CharSequence, null)
            }
        }
    }

    override fun getItem(position: Int): Any? {
        return if (position == 0) {
            // The item for row 0 is a string id only when depositing is allowed.
            if (canDeposit) StringIds.q7 else NO_HEADER
        } else {
            StringUtils.formatPath2(StringIds.ts, if (lastDeposit == null) null else lastDeposit!!.time)
        }
    }

    override fun headerResId(): Int {
        return titleResId ?: StringIds.gk
    }

    override fun itemCount2(): Int {
        // Yields 1 row normally and 2 during cooldown.
        return 1 + BooleanUtils.toInt(isOnCooldown)
    }

    override fun cellClass(position: Int): Class<*> {
        return MainCell::class.java
    }

    override fun sectionName(): String {
        return "TreasuryDepositSection"
    }
}
