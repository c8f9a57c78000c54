/*
 * Renders one gold-shop subscription or pack entry inside a reusable cell. createView binds every
 * child view once, and later calls style and fill those views. applyClientInfoColors picks colours
 * and an icon from event client info. bindProduct keeps the product, colours the cell by product
 * name and loads the subscription icon. setClickAction shows an info icon whose click passes that
 * kept product to the callback. reset clears the title, description and icon so the cell can be
 * reused.
 */
package com.dorrefen.bk.ui.viewholder.cells

import app.callback2.ResultCallback
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.support.ColorRes
import app.support.DebugFlags
import app.support.DimenIds
import app.support.DrawableIds
import app.support.LayoutIds
import app.support.MenuIds
import app.ui.util.ViewUtils
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.server.BkServerTrackableEventClientInfo
import com.dorrefen.bk.model.server.BkSubscriptionClientInfo
import com.dorrefen.bk.model.server.Product
import com.dorrefen.bk.view.ImageLoader
import game.text.StringUtils

/**
 * {@code ViewHolderCell} subclass for Gold shop item.
 */
class GoldShopSubscriptionCell : BaseCell() {
	/**
	 * These views are bound in createView; calling any setter or reset before createView throws
	 * UninitializedPropertyAccessException.
	 */
	private lateinit var itemIcon: ImageView
	private lateinit var itemTitle: TextView
	private lateinit var itemInfoIcon: ImageView
	private lateinit var itemDescription: TextView
	private lateinit var itemPriceGroup: View
	private lateinit var itemPrice: TextView
	private lateinit var weeklyView: View
	private lateinit var timerLayout: View
	private lateinit var timerTextView: TextView

	/**
	 * Set by bindProduct and read when the info icon is clicked; it stays null until a product is
	 * bound.
	 */
	private var product: Product? = null

	/**
	 * Both paddings are read from resources once, on the first setClickAction call for this cell.
	 */
	private val titlePaddingBottom: Int by lazy {
		ResourceManager.getInstance().getDimensionInt(DimenIds.title_padding_bottom)
	}
	private val titlePaddingRight: Int by lazy {
		ResourceManager.getInstance().getDimensionInt(DimenIds.title_padding_right)
	}

	/**
	 * Only text and the icon drawable are cleared; background colours and visibility set by other
	 * methods stay as they were.
	 */
	override fun reset() {
		super.reset()
		itemTitle.text = null
		itemDescription.text = null
		itemIcon.setImageDrawable(null)
	}

	override fun createView(inflater: LayoutInflater, parent: ViewGroup): View {
		val view: View = super.createView(inflater, parent)

		itemIcon = ViewUtils.findChildView(view, MenuIds.item_icon) as ImageView
		itemTitle = ViewUtils.findChildView(view, MenuIds.item_title) as TextView
		itemInfoIcon = ViewUtils.findChildView(view, MenuIds.item_info_icon) as ImageView
		itemDescription = ViewUtils.findChildView(view, MenuIds.item_description) as TextView
		itemPriceGroup = ViewUtils.findChildView(view, MenuIds.item_price_group)
		itemPrice = ViewUtils.findChildView(view, MenuIds.item_price) as TextView
		weeklyView = ViewUtils.findChildView(view, MenuIds.weekly_view)
		timerLayout = ViewUtils.findChildView(view, MenuIds.timer_layout)
		timerTextView = ViewUtils.findChildView(view, MenuIds.timer_text_view) as TextView

		return view
	}

	override fun getLayoutId(): Int {
		return LayoutIds.cell_gold_shop_subscription
	}

	protected override fun getContentId(): Int {
		return MenuIds.cell_content
	}

	/**
	 * Empty on purpose, so no padding from the base class is applied to the content view.
	 */
	protected override fun applyPadding(contentView: View) {}

	/**
	 * The checks run in a fixed order: starter pack, king pack, emperor pack, then a
	 * case-insensitive "SpecialOfferTitleTaskPackage" prefix on the title key, then the generic
	 * pack style. A pack with several flags therefore takes the first one that matches.
	 */
	fun applyClientInfoColors(clientInfo: BkServerTrackableEventClientInfo, resourceManager: ResourceManager) {
		var drawableId = 0
		if (clientInfo.isStarterPack) {
			drawableId = DrawableIds.icon_starter_pack

			itemTitle.setBackgroundColor(resourceManager.getColor(ColorRes.starter_pack_title_background))
			itemPriceGroup.setBackgroundColor(resourceManager.getColor(ColorRes.starter_pack_price_background))
		} else if (clientInfo.isKingPack) {
			drawableId = DrawableIds.icon_pack

			itemTitle.setBackgroundColor(resourceManager.getColor(ColorRes.king_pack_title_background))
			itemPriceGroup.setBackgroundColor(resourceManager.getColor(ColorRes.king_pack_price_background))
		} else if (clientInfo.isEmperorPack) {
			drawableId = DrawableIds.icon_emperor_pack

			itemTitle.setBackgroundColor(resourceManager.getColor(ColorRes.emperor_pack_title_background))
			itemPriceGroup.setBackgroundColor(resourceManager.getColor(ColorRes.emperor_pack_price_background))
		} else {
			val titleLocKey: String = clientInfo.titleLocKey
			if (titleLocKey.startsWith("SpecialOfferTitleTaskPackage", true)) {
				drawableId = DrawableIds.icon_pack

				itemTitle.setBackgroundColor(resourceManager.getColor(ColorRes.task_pack_title_background))
				itemPriceGroup.setBackgroundColor(resourceManager.getColor(ColorRes.task_pack_price_background))
			} else if (!DebugFlags.DEBUG) {
				drawableId = DrawableIds.icon_pack

				itemTitle.setBackgroundColor(resourceManager.getColor(ColorRes.pack_title_background))
				itemPriceGroup.setBackgroundColor(resourceManager.getColor(ColorRes.pack_price_background))
			}
		}

		// 0 means no branch chose an icon, so the current icon is kept.
		if (drawableId != 0) {
			ImageLoader.loadWhenMeasured(itemIcon, drawableId)
		}
	}

	fun setTitle(titleText: CharSequence?) {
		itemTitle.text = titleText
	}

	fun setDescription(descriptionText: CharSequence?) {
		itemDescription.text = descriptionText
	}

	fun bindProduct(product: Product, resourceManager: ResourceManager) {
		this.product = product
		val productName = product.displayName
		// This is a case-sensitive substring match on the display name, and "Basic Battle" is
		// checked before "Basic Builder"; other names keep their existing colours.
		if (productName.contains("Basic Battle")) {
			itemTitle.setBackgroundColor(resourceManager.getColor(ColorRes.basic_battle_title_background))
			itemPriceGroup.setBackgroundColor(resourceManager.getColor(ColorRes.basic_battle_price_background))
		} else if (product.displayName.contains("Basic Builder")) {
			itemTitle.setBackgroundColor(resourceManager.getColor(ColorRes.basic_builder_title_background))
			itemPriceGroup.setBackgroundColor(resourceManager.getColor(ColorRes.basic_builder_price_background))
		}

		val subscriptionInfo: BkSubscriptionClientInfo.BkSubscription? = product.clientInfo?.subscriptionInfo
		val iconName = subscriptionInfo?.icon

		// The icon name from the subscription info is converted to snake case and looked up as a
		// drawable id; an id of 0 means no match, and the icon is left unchanged.
		val snakeCaseIcon = StringUtils.toSnakeCase(iconName)
		val iconResId = ResourceManager.getInstance().getDrawableId(snakeCaseIcon)
		if (iconResId != 0) {
			ImageLoader.loadWhenMeasured(itemIcon, iconResId)
		}
		// The weekly view is made visible on every bind, and nothing in this cell hides it again.
		weeklyView.visibility = View.VISIBLE
	}

	fun setClickAction(clickAction: ResultCallback<Any?>) {
		itemInfoIcon.visibility = View.VISIBLE
		itemInfoIcon.setOnClickListener { v: View? ->
			this.notifyInfoClicked(
				clickAction,
				v
			)
		}
		// Adds right and bottom padding to the title while the info icon is shown.
		itemTitle.setPadding(0, 0, titlePaddingRight, titlePaddingBottom)
	}

	/**
	 * The clicked view is ignored, and no callback happens if no product has been bound.
	 */
	private fun notifyInfoClicked(clickAction: ResultCallback<Any?>, v: View?) {
		product?.let {
			clickAction.onResult(it)
		}
	}

	fun setPrice(priceText: String?) {
		// A null or empty price hides the price view; otherwise it is shown with the text.
		itemPrice.visibility = if (TextUtils.isEmpty(priceText)) View.GONE else View.VISIBLE
		itemPrice.text = priceText
	}

	fun setTimerText(timerText: CharSequence?) {
		// The timer layout becomes visible on the first call, and this cell never hides it.
		timerLayout.visibility = View.VISIBLE
		timerTextView.text = timerText
	}
}
