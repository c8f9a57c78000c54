package app.sections3

import android.content.Context
import app.section.Section
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import game.text.TextFormats
import regions.PurchasedItem
import app.errors.DateFormatter

/**
 * A section listing items that have been purchased in the alliance shop.
 */
class AllianceShopPurchasedListSection
/**
 * @param purchasedItemList List to display.
 * @param titleResId     String resource used to format the subtitle.
 */
constructor(
    private val purchasedItemList: List<PurchasedItem>,
    private val titleResId: Int
) : Section() {

    // Cached instance; note the item name below is fetched through a fresh ResourceManager.getInstance()
    // call.
    private val localizer: ResourceManager = ResourceManager.getInstance()

    override fun headerResId(): Int = StringIds.Ye

    override fun itemCount2(): Int {
        return purchasedItemList.size
    }

    override fun cellClass(position: Int): Class<out ICell> {
        return MainCell::class.java
    }

    override fun bindCell(
        iCell: ICell,
        position: Int,
        context: Context?
    ) {
        val cell = iCell as MainCell
        val purchasedItem = purchasedItemList[position]
        cell.setImageRes(purchasedItem.imageResId)

        // Active and inactive purchases use different title formats, each formatted with amount
        // then name.
        val titleStringId = if (purchasedItem.isActive)
            StringIds.Lu
        else
            StringIds.Ku

        val name = ResourceManager.getInstance().getStringFromContext(context, purchasedItem.nameResId)

        cell.setTitleScalable(
            localizer.getFormattedStringFromContext(
                context,
                titleStringId, purchasedItem.amount, name
            )
        )
        // titleResId is chosen by the factory (nu or qu) and receives the item's own format
        // arguments spread as varargs.
        val subtitle =
            localizer.getFormattedStringFromContext(context, titleResId, *purchasedItem.formatArgs)

        // The date prefix needs both a context and a date; otherwise only the formatted subtitle
        // is shown.
        if (context != null && purchasedItem.date != null) {
            cell.setSubtitle(
                TextFormats.formatStringPairAlt2(DateFormatter.formatDate(context, purchasedItem.date), subtitle)
            )
        } else {
            cell.setSubtitle(subtitle)
        }
        // The divider flag is false only for the last row, e.g. rows 0 and 1 of 3 get it, row 2
        // does not.
        cell.setContentVisible(true, position < purchasedItemList.size - 1)
    }

    override fun getItem(position: Int): Any? {
        return purchasedItemList[position]
    }

    override fun sectionName(): String {
        return "AllianceShopPurchasedListSection"
    }

    companion object {
        /**
         * Creates a section using the [StringIds.nu] subtitle format.
         * @param purchasedItemList List with data to show.
         * @return Constructed section, or null if the list is empty.
         */
        fun createSection(purchasedItemList: List<PurchasedItem>): Section? {
            // Empty lists yield no section, so callers must handle null.
            if (purchasedItemList.isNotEmpty()) {
                return AllianceShopPurchasedListSection(
                    purchasedItemList,
                    StringIds.nu
                )
            }
            return null
        }

        /**
         * Creates a section using the [StringIds.qu] subtitle format.
         * @param purchasedItemList List with data to show.
         * @return Constructed section, or null if the list is empty.
         */
        fun createCompactSection(purchasedItemList: List<PurchasedItem>): Section? {
            if (purchasedItemList.isNotEmpty()) {
                return AllianceShopPurchasedListSection(
                    purchasedItemList,
                    StringIds.qu
                )
            }
            return null
        }
    }
}
