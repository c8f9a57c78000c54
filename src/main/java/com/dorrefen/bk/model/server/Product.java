package com.dorrefen.bk.model.server;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dorrefen.bk.pay.PurchasePayload;
import com.dorrefen.bk.util.collections.ArrayUtils;

import game.text.StringUtils;

import galvodex.Extract;

import org.onepf.oms.appstore.googleUtils.SkuDetails;

import shop.IProduct;
import ui.goldpopup.ProductPrice;

/**
 * A store product. The annotated fields come from the server plist; the fields under "transient
 * stuff" are set at runtime.
 */
public class Product implements IProduct {

	/**
	 * Product category types.
	 */
	public static final String[] eventGroupOne = new String[]{"specialEvent1","event1","event2"};
	public static final String[] eventGroupTwo = new String[]{"event3","specialEvent2"};
	private static boolean isEventGroupOneTag(String tag){
		return ArrayUtils.contains(eventGroupOne,tag);
	}

	private static boolean isEventGroupTwoTag(String tag){
		return ArrayUtils.contains(eventGroupTwo,tag);
	}
	/**
	 * Returns the server product identifier
	 */
	@Extract(name = "identifier")
	String mSku;

	/**
	 * after loading the product information from the server,
	 * the sort property can be used to order the product list.
	 */
	@Extract(name = "sort")
	int mSort;

	/**
	 * our internal tags used for managing product categories.
	 */
	@Extract(name = "tags")
	String[] mTags;

	/**
	 * if true, the player is shown some additional benefit text for buying this pack
	 */
	@Extract(name = "displayBenefitBadge")
	boolean mShouldDisplayBenefitBadge;

	/**
	 * Wether this product is a subscription or not
	 */
	@Extract
	boolean isSubscription = false;

	/**
	 * Wether this subscription is active or not
	 */
	@Extract
	boolean active = false;

	/**
	 * Identifier of the pass package which is associated with this subscription product.
	 *
	 */
	@Extract
	String passPackageIdentifier = null;

	/**
	 * Identifier for this specific subscription.
	 *
	 */
	@Extract
	String subscriptionIdentifier = null;


	@Override
	public String getSubscriptionIdentifier() {
		return subscriptionIdentifier;
	}
	/**
	 * Information which is used by the client to initialize this subscription.
	 *
	 */
	@Extract
	BkSubscriptionClientInfo clientInfo = null;

	/**
	 * The current state of the subscription, used in the client to decide how to present this subscription.
	 *
	 */
	@Extract(name = "subscriptionState")
	@NonNull
	String mState = "UNAVAILABLE";


	public BkSubscriptionClientInfo getClientInfo() {
		return clientInfo;
	}
	@Override
	public int getSkuNumber() {
		// Parses the text after the last dot of the SKU, so "pack.12" gives 12. When no number is
		// read, the result is -1.
		int firstProductNumber = -1;
		if (mSku != null) {
			int lastDotIndex = mSku.lastIndexOf('.');
			if (lastDotIndex >= 0 && (lastDotIndex + 1) < mSku.length()) {
				String productNumberString = mSku.substring(lastDotIndex + 1, mSku.length());
				try {
					firstProductNumber = Integer.parseInt(productNumberString);
				} catch (NumberFormatException ignored) {}

			}
		}
		return firstProductNumber;
	}

	@Override
	public boolean isActive() {
		return active;
	}

	@Override
	public boolean isVaultTag() {
		// These tag checks return false when the tags are null or empty.
		return !ArrayUtils.isEmpty(mTags) && ArrayUtils.contains(mTags, "vault");
	}

	@Override
	public boolean isSapphireTag() {
		return !ArrayUtils.isEmpty(mTags) && ArrayUtils.contains(mTags, "sapphire");
	}

	@Override
	public boolean isEmeraldTag() {
		return !ArrayUtils.isEmpty(mTags) && ArrayUtils.contains(mTags, "emerald");
	}

	@Override
	public boolean isOfferTag() {
		return !ArrayUtils.isEmpty(mTags) && ArrayUtils.contains(mTags, "offer");
	}

	@Override
	public boolean hasEventGroupOneTag() {
		return !ArrayUtils.isEmpty(mTags) && ArrayUtils.anyMatch(mTags, tag -> isEventGroupOneTag((String) tag));
	}

	@Override
	public boolean hasEventGroupTwoTag() {
		return !ArrayUtils.isEmpty(mTags) && ArrayUtils.anyMatch(mTags, tag -> isEventGroupTwoTag((String) tag));
	}

	@Override
	public boolean isSpecialOffer() {
		// Any one of these tag groups is enough to make the product a special offer.
		return isOfferTag()
			|| hasEventGroupOneTag()
			|| hasEventGroupTwoTag()
			|| isSapphireTag()
			|| isEmeraldTag();
	}

	/**
	 * This stays "UNAVAILABLE" unless the server sends subscriptionState.
	 */
	public String getState() { return mState; }

	/**
	 * transient stuff
	 */
	private boolean pending = false;
	private boolean selected;
	private com.dorrefen.bk.pay.PurchasePayload store;
	private SkuDetails purchase;
	private String displayName;
	private String localizedName;
	private ProductPrice price;
	/** Whether the store reports the product as owned. */
	private boolean purchased;

	public Product() {
		super();
	}

	@Override
	public String getSku() {
		return mSku;
	}

	public void setSku(String sku) {
		mSku = sku;
	}

	@Override
	public String[] getTags() {
		return mTags;
	}

	@Override
	public boolean shouldDisplayBenefitBadge() {
		return mShouldDisplayBenefitBadge;
	}

	@Override
	public com.dorrefen.bk.pay.PurchasePayload getStore() {
		return store;
	}

	@Override
	public void setStore(com.dorrefen.bk.pay.PurchasePayload store) {
		this.store = store;
	}

	@Override
	public SkuDetails getPurchase() {
		return purchase;
	}

	@Override
	public void setPurchase(SkuDetails purchase) {
		this.purchase = purchase;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	@Override
	public String getLocalizedName(Context context) {
		// Until a localized name is set, the formatted price is shown, which may be empty if no
		// price is set.
		if(localizedName == null) {
			return StringUtils.formatCurrency(context, price);
		}
		return localizedName;
	}

	@Override
	public void setLocalizedName(String localizedName) {
		this.localizedName = localizedName;
	}

	@Override
	public String getId() {
		return mSku;
	}

	@Override
	public int getSort() {
		return mSort;
	}

	@Override
	public boolean isPending() {
		return pending;
	}

	@Override
	public void setPending(boolean pending) {
		this.pending = pending;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Set current selected status
	 *
	 * @param selected
	 */
	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public String getPurchaseType() {
		// This is the billing item type: subscriptions report "subs" and everything else reports
		// "inapp".
		return isSubscription ? "subs" : "inapp";
	}

	@Override
	public ProductPrice getPrice() {
		return price;
	}

	@Override
	public void setPrice(ProductPrice price) {
		this.price = price;
	}

	@Override
	public float getPriceValue() {
		// The value is 0 when no price has been set.
		float value = 0;

		if (price != null) {
			value = price.getAmount().floatValue();
		}
		return value;
	}

	public boolean isPurchased() {
		return purchased;
	}

	public void setPurchased(boolean purchased) {
		this.purchased = purchased;
	}

	/**
	 * Gold per unit of price: the gold amount (the SKU number, as in "pack.600") divided by the
	 * price value; 0 when no price is set.
	 */
	public float getRatio() {
		float priceValue = getPriceValue();
		return priceValue > 0 ? getSkuNumber() / priceValue : 0;
	}

	/**
	 * The product's category text: its tags joined by commas ("" without tags), so a category test
	 * such as contains("starter") or contains("special") matches a tag.
	 */
	public String getCategory() {
		return ArrayUtils.isEmpty(mTags) ? "" : String.join(",", mTags);
	}

	/** Whether the server tagged the product with that tag. */
	public boolean hasTag(String tag) {
		return !ArrayUtils.isEmpty(mTags) && ArrayUtils.contains(mTags, tag);
	}

	/** Gold amount of the package: the number after the SKU's last dot ("pack.600"), -1 when none. */
	public int getGoldAmount() {
		return getSkuNumber();
	}

	/** The package's gold amount (see getGoldAmount). */
	public int getAmount() {
		return getGoldAmount();
	}

	/** The store's price text (empty without a price). */
	public String getPriceLabel(Context context) {
		return StringUtils.formatCurrency(context, price);
	}

	/** A store product that is bought once (subscriptions are sold in their own screen). */
	public boolean isSellable() {
		return mSku != null && !isSubscription;
	}

	/** A special offer that the store has priced, so it can be bought now. */
	public boolean isSpecialActive() {
		return isSpecialOffer() && price != null;
	}

	public boolean isBestValue() {
		return hasTag("bestValue");
	}

	public boolean isPopular() {
		return hasTag("popular");
	}

	public boolean isDiscounted() {
		return hasTag("discount");
	}

	public boolean isBonus() {
		return hasTag("bonus");
	}

	public boolean isLimitedOffer() {
		return hasTag("limited");
	}

	public boolean isBestSeller() {
		return hasTag("bestSeller");
	}

	public boolean isNewOffer() {
		return hasTag("new");
	}

	/** Packages larger than the 600 gold one save gold per price unit against it. */
	public boolean hasDiscount() {
		return getGoldAmount() > 600;
	}

	/** Whether one of the status images (special, best seller, best value, new) applies. */
	public boolean hasStatus() {
		return isSpecialOffer() || isLimitedOffer() || isBestSeller() || isBestValue() || isNewOffer();
	}

	@Override
	public String toString() {
		return "productid:" + mSku;
	}


	/** A priced product that costs nothing. */
	public boolean isFree() {
		return price != null && getPriceValue() == 0;
	}

	/** The store price text for the buy button; see getPriceLabel. */
	public String priceText(Context context) {
		return getPriceLabel(context);
	}
}
