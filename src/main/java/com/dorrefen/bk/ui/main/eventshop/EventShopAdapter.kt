/*
 * Builds the event shop list section as one row object per list position: an optional expiration
 * row when a date is given, one offer row per shop item, and a footer row last. The section
 * callbacks index into that row list and delegate to the row, which fills a MainCell and reports
 * its item and whether it is selectable. Every offer row holds the whole item list and finds its
 * own item from the position. bindCell and getItem shift the position so offer rows read items 0
 * to n-1 whether or not the expiration row exists. Tapping an available, unpurchased offer passes
 * its offerId to the callback given at construction.
 */
package com.dorrefen.bk.ui.main.eventshop

import android.content.Context
import app.callback2.Action
import app.callback2.ResultCallback
import app.errors.DateFormatter
import app.section.Section
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.common.model.BkDeviceDate
import game.text.StringUtils
import regions.AllianceShopItem

class EventShopAdapter: Section {

    /**
     * Filled once in the constructor and never changed afterwards, so the row count and the order
     * (expiration, offers, footer) stay fixed for the section's life.
     */
    private val rows: ArrayList<SectionRow> = ArrayList()

    constructor(
        date: BkDeviceDate?,
        shopItemList: List<AllianceShopItem>,
        purchaseShopOfferAction: ResultCallback<Any?>
    ) : super() {
        val resourceManager = ResourceManager.getInstance()
        if (date != null)
            rows.add(ExpirationRow(date, resourceManager!!))
        // The offer rows differ only by position, since each one takes the full list. An empty
        // list yields just the optional expiration row and the footer.
        for (i in 0 until shopItemList.size) {
            rows.add(OfferRow(
                shopItemList,
                resourceManager!!, purchaseShopOfferAction
            ))
        }
        rows.add(FooterRow())
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        // The cast holds because cellClass reports MainCell for every position.
        rows[position].bindCell(cell as MainCell, offerIndexBase(position), context)
    }

    /**
     * The footer is always added, so rows is never empty and rows[0] can be read. With a date and
     * three offers, position 2 stays 2 and that offer row reads item 1. Without a date, position 1
     * becomes 2 and again reads item 1.
     */
    private fun offerIndexBase(position: Int) = if (rows[0] is ExpirationRow) position else position + 1

    /**
     * Uses the same shifted index as bindCell, so an offer row returns the AllianceShopItem it
     * displays.
     */
    override fun getItem(position: Int) = rows[position].getItem(offerIndexBase(position))
    override fun headerResId() = StringIds.Li
    override fun itemCount2() = rows.size
    override fun cellClass(position: Int) = MainCell::class.java
    override fun sectionName() = "OfferListSection"
    /**
     * Only offer rows are selectable; the expiration and footer rows report false.
     */
    override fun isItemSelectable(position: Int) = rows[position].isSelectable

    private class ExpirationRow(
            private val expirationTime: BkDeviceDate,
            private val resourceManager: ResourceManager
    ): SectionRow {

        override val isSelectable = false

        /**
         * Without a context the time-left text is an empty string, which is still passed into the
         * Dq format.
         */
        override fun bindCell(mainCell: MainCell, index: Int, context: Context?) {
            val date = context?.let {
                DateFormatter.formatTimeLeft(it, expirationTime)
            } ?: ""
            val format = resourceManager.getFormattedStringFromContext(context, StringIds.Dq, date)
            mainCell.setSubtitleMultiText(format)
        }

        /**
         * Built without a context, from the time-left parts joined with Dq, so it does not depend
         * on any bound cell.
         */
        override fun getItem(index: Int): Any {
            return StringUtils.getJoinedString(
                    DateFormatter.formatTimeLeftParts(null, expirationTime),
                    StringIds.Dq
            )
        }
    }

    private class FooterRow: SectionRow {
        override val isSelectable: Boolean = false

        override fun bindCell(mainCell: MainCell, index: Int, context: Context?) {
            mainCell.setSubtitleRes(context, StringIds.a3)
            mainCell.setContentVisible(false, false)
        }

        /**
         * Returns the string id itself rather than formatted text.
         */
        override fun getItem(index: Int): Any {
            return StringIds.a3
        }

    }

    private class OfferRow(
            private val shopItems: List<AllianceShopItem>,
            private val resourceManager: ResourceManager,
            private val purchaseAction: ResultCallback<Any?>
    ): SectionRow {

        override val isSelectable = true

        override fun bindCell(mainCell: MainCell, index: Int, context: Context?) {
            // Index minus one skips the expiration row; the adapter shifts the index by one
            // when that row is absent, so position 0 then reads index 0.
            val shopItem = shopItems[index - 1]
            // The price is converted to a Long and formatted with separators, then placed with the
            // resolved item name into the Ku title format.
            val price = ResourceManager.getInstance().formatNumberWithSeparator(
                    shopItem.price.toLong()
            )
            mainCell.setTitleScalable(
                    resourceManager.getFormattedStringFromContext(
                            context,
                            StringIds.Ku, resourceManager.getStringFromContext(context, shopItem.nameResId), price
                    )
            )
            // Purchased offers show the Dk text; other offers show their amount through the qu
            // format.
            val healingTime = if (shopItem.isPurchased)
                resourceManager.getFormattedStringFromContext(context, StringIds.Dk)
            else
                resourceManager.getFormattedStringFromContext(
                        context,
                        StringIds.qu, shopItem.amount
                )
            mainCell.setSubtitle(healingTime!!)
            mainCell.setImageRes(shopItem.iconResId)
            // Only an offer that is available and not yet purchased gets a button label and a
            // click action; otherwise both are null, while the same drawable is still passed.
            val needsAction = shopItem.isAvailable && !shopItem.isPurchased
            val action = if (needsAction) {
                // The offerId is captured when the cell is bound, and the callback receives that
                // id on tap.
                Action { purchaseAction.onResult(shopItem.offerId) }
            } else null
            val buttonText = if (needsAction) {
                resourceManager.getFormattedStringFromContext(context, StringIds.j3)
            } else null
            mainCell.setImageButton(DrawableIds.O0, buttonText, action)
        }

        override fun getItem(index: Int): Any {
            return shopItems[index - 1]
        }
    }

    companion object {}

    /**
     * Each row binds its own cell and returns its own item from an index the adapter has already
     * shifted.
     */
    private interface SectionRow {
        fun bindCell(mainCell: MainCell, index: Int, context: Context?)
        fun getItem(index: Int): Any
        val isSelectable: Boolean
    }
}
