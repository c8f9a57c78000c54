/*
 * Lists alliance shop offers as one cell per item, followed by one trailing footer cell. Each item
 * cell shows its title, its price or a purchased label, and a buy button. When the user buys, the
 * item's offer id goes to the purchase callback. bindCell, getItem and itemCount2 all treat
 * position shopItems.size as the footer, so the three must change together.
 */
package app.sections3

import android.content.Context
import app.section.Section
import app.support.DrawableIds
import app.support.StringKeys
import app.callback2.Action
import app.callback2.ResultCallback
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import regions.AllianceShopItem

class AllianceShopListSection(
    allianceShopItemList: List<AllianceShopItem>,
    purchaseShopOffer: ResultCallback<Int>
) : Section() {

    companion object {
        /**
         * Returns null for an empty list, so callers get no section instead of one that shows only
         * the footer.
         */
        fun createSection(
            allianceShopItemList: List<AllianceShopItem>,
            purchaseShopOffer: ResultCallback<Int>
        ): Section? =
            if (allianceShopItemList.isNotEmpty()) AllianceShopListSection(
                allianceShopItemList,
                purchaseShopOffer
            ) else null
    }

    private val shopItems: List<AllianceShopItem> = allianceShopItemList
    private val strings = ResourceManager.getInstance()
    private val purchaseAction = purchaseShopOffer

    override fun bindCell(cell: ICell, position: Int, context: Context) {
        val mainCell = cell as MainCell
		if (position < shopItems.size) {
			val allianceShopItem = shopItems[position]
			// Both title formats take the amount first and the localized name second; only the
			// format key depends on usesAlternativeTitle.
			val title = if (allianceShopItem.usesAlternativeTitle()) StringKeys.allianceShopItemTitleAlternativeFormat else StringKeys.allianceShopItemTitleFormat
			val name = strings.getStringFromContext(context, allianceShopItem.getNameResId())
			mainCell.setTitleScalable(
                strings.getFormattedStringFromContext(
                    context,
                    title,
                    allianceShopItem.getAmount(),
                    name
                )
            )
			// A purchased item shows the purchased label in place of its price.
			val st = if (allianceShopItem.isPurchased()) {
				strings.getStringFromContext(context, StringKeys.allianceShopItemPurchased)
			} else {
				strings.getFormattedStringFromContext(
                    context,
                    StringKeys.allianceShopItemPriceFormat,
                    allianceShopItem.getPrice()
                )
			}
			mainCell.setSubtitle(st)

			mainCell.setImageRes(allianceShopItem.getIconResId())
			// The button gets a title and an action only when the item is available and not yet
			// purchased; otherwise both arguments passed to setImageButton are null.
			val hasPurchaseOffer = allianceShopItem.isAvailable() && !allianceShopItem.isPurchased()
			val action = if (hasPurchaseOffer) Action { onItemPurchaseClicked(allianceShopItem) } else null
			val btnTitle = if (hasPurchaseOffer) strings.getStringFromContext(
                context,
                StringKeys.allianceShopBuyButton
            ) else null

			mainCell.setImageButton(DrawableIds.allianceShopBuyIcon, btnTitle, action)

			// The second flag is false only for the last item; with 3 items, positions 0 and 1
			// pass true and position 2 passes false.
			mainCell.setContentVisible(true, position < shopItems.size - 1)
		} else {
			// Reached only at position shopItems.size, which is the extra footer row.
			mainCell.setSubtitleRes(context, StringKeys.allianceShopFooter)
			mainCell.setContentVisible(false, false)
		}
    }

    override fun getItem(position: Int): Any? {
        return if (position < shopItems.size) shopItems[position] else StringKeys.allianceShopFooter
    }

    override fun headerResId(): Int = StringKeys.allianceShopHeader

    /**
     * One extra row for the footer: 3 items give 4 rows, with positions 0 to 2 as items and
     * position 3 as the footer.
     */
    override fun itemCount2(): Int = shopItems.size + 1

    override fun cellClass(position: Int): Class<*> = MainCell::class.java

    override fun sectionName(): String =
            "AllianceShopListSection"

    /**
     * Reports the offer id rather than the item itself or its row position.
     */
    private fun onItemPurchaseClicked(allianceShopItem: AllianceShopItem) {
        purchaseAction.onResult(allianceShopItem.getOfferId())
    }
}
