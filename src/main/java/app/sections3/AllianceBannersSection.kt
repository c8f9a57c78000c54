package app.sections3

import app.callback2.Action
import app.callback2.ResultCallback
import android.content.Context
import app.dranonix.DranoNixHelper.DranoNixInfo
import app.errors.DateFormatter
import app.section.Section
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.server.AllianceBuff
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import time.DurationFormatter
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.concurrent.TimeUnit

class AllianceBannersSection(
    private val dranoNixInfoList: List<DranoNixInfo>,
    private val description: String,
    private val readOnly: Boolean,
    private val raiseBannerAction: ResultCallback<DranoNixInfo>
): Section() {

    companion object {
        /**
         * Returns null for an empty list so no section, and no header or lone description row, is
         * shown when there are no banners.
         */
        fun create(
            dranoNixInfo: List<DranoNixInfo>,
            description: String,
            readOnly: Boolean,
            raiseBannerAction: ResultCallback<DranoNixInfo>
        ): Section? {
            return if (dranoNixInfo.isNotEmpty()) {
                AllianceBannersSection(
                    dranoNixInfo,
                    description,
                    readOnly,
                    raiseBannerAction
                )
            }else {
                null
            }
        }
    }

    private val game = ResourceManager.getInstance()

    /**
     * Defines the number of rows to be displayed in the [Section]
     */
    override fun itemCount2(): Int {
        // One row per banner plus one trailing row that holds the description text.
        return dranoNixInfoList.size +1
    }

    /**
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
        // Banner rows carry NO_HEADER as their item; only the last row carries the description.
        return if (position < dranoNixInfoList.size) {
            NO_HEADER
        } else {
            description
        }
    }

    /**
     * Binds a cell by reference providing a reference to the object in the data set
     *
     * @param iCell         The cell to be bound by the object
     * @param position      The position in the list
     * @param context The context of the MainCell
     */
    override fun bindCell(iCell: ICell, position: Int, context: Context?) {
        val cell = iCell as MainCell
        if(position < dranoNixInfoList.size){
            val dranoNixInfo = dranoNixInfoList[position]
            val allianceBuff = dranoNixInfo.allianceBuff
            // Percentage is taken as a multiplier around 1, so 1.15 gives 15 and 0.85 gives 15 too
            // because of abs; rounding is half-even to whole numbers.
            val percentage = allianceBuff.percentage.subtract(BigDecimal.ONE).multiply(BigDecimal.valueOf(100)).setScale(0, RoundingMode.HALF_EVEN).abs().toInt()
            val title = game.getFormattedStringFromContext(context, allianceBuff.titleRes, percentage)
            cell.setTitle(title)
            cell.setImageRes(allianceBuff.buffId)
            // Active is true only when an expiration date exists and is still in the future; a
            // null date counts as not active.
            val bannerIsActive = dranoNixInfo.expirationDate?.isInFuture == true
            // Cooldown is only considered when the banner is not active, so the two states never
            // hold at once.
            val bannerOnCooldown = !bannerIsActive && dranoNixInfo.coolDownDate?.isInFuture == true
            if (context != null && bannerIsActive && dranoNixInfo.expirationDate != null) {
                // An active banner whose buff is not the active buff gets no subtitle at all,
                // leaving the lifetime text unset.
                if (allianceBuff.id == dranoNixInfo.activeBuffId) {
                    cell.setSubtitle(DateFormatter.format(context, dranoNixInfo.expirationDate))
                    selectItem(position)
                }
            } else if (context != null && bannerOnCooldown && dranoNixInfo.coolDownDate != null) {
                cell.setSubtitle(DateFormatter.format(context, dranoNixInfo.coolDownDate))
                selectItem(position)
            } else {
                // Fallback subtitle is the buff lifetime, converted from seconds to milliseconds
                // for the formatter.
                val title2 = DurationFormatter.format(TimeUnit.SECONDS.toMillis(allianceBuff.lifetimeInSeconds.toLong()))
                cell.setSubtitle(title2)
            }

            // Raising is offered unless read-only or on cooldown; while a banner is active only
            // its own active buff can be raised again.
            val raiseBanner = !readOnly && !bannerOnCooldown && (!bannerIsActive || allianceBuff.id == dranoNixInfo.activeBuffId)
            val action = if (raiseBanner) Action { raiseBannerAction.onResult(dranoNixInfo) } else null
            val actionTitle = if (raiseBanner) game.getStringFromContext(context, StringIds.e0) else null
            cell.setImageButton(DrawableIds.l0, actionTitle, action)

            // The separator is hidden on the last banner row, which sits directly above the
            // description row.
            cell.setContentVisible(true, position < dranoNixInfoList.size - 1)
        }else {
            cell.setSubtitleMulti(description)
            cell.setContentVisible(false, false)
        }
    }

    override fun headerResId(): Int {
        return StringIds.H2
    }

    /**
     * Section name generation strategy. Inheriting classes should implement
     * a mechanism on how to define the name of the section e.g. via a hashCode
     * or a constant name
     *
     * @return A new name of the section
     */
    override fun sectionName(): String {
        return "AllianceBannersSection"
    }
}
