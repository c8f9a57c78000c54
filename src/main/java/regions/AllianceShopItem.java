package regions;

import com.dorrefen.common.model.BkDeviceDate;

/**
 * One offer of the alliance shop: a resource or unit sold for medals. Offers are ordered by their
 * medal price (sortKey) or by when they were bought (purchaseSortKey).
 */
public class AllianceShopItem implements PurchasedItem {

    private final int offerId;
    private final int nameResId;
    private final int iconResId;
    private final int amount;
    private final int price;
    private final boolean purchased;
    private final boolean available;
    private final boolean resource;
    private final BkDeviceDate purchaseDate;

    public AllianceShopItem(int offerId, int nameResId, int iconResId, int amount, int price,
                            boolean purchased, boolean available, boolean resource,
                            BkDeviceDate purchaseDate) {
        this.offerId = offerId;
        this.nameResId = nameResId;
        this.iconResId = iconResId;
        this.amount = amount;
        this.price = price;
        this.purchased = purchased;
        this.available = available;
        this.resource = resource;
        this.purchaseDate = purchaseDate;
    }

    public int getOfferId() {
        return offerId;
    }

    @Override
    public int getNameResId() {
        return nameResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    @Override
    public int getImageResId() {
        return iconResId;
    }

    @Override
    public int getAmount() {
        return amount;
    }

    public int getPrice() {
        return price;
    }

    public boolean isPurchased() {
        return purchased;
    }

    /**
     * True when the alliance has enough free medal slots to buy the offer.
     */
    public boolean isAvailable() {
        return available;
    }

    @Override
    public boolean isActive() {
        return available;
    }

    /**
     * Resource offers use the alternative title format.
     */
    public boolean usesAlternativeTitle() {
        return resource;
    }

    @Override
    public Object[] getFormatArgs() {
        return new Object[]{price};
    }

    @Override
    public BkDeviceDate getDate() {
        return purchaseDate;
    }

    public Integer getSortKey() {
        return price;
    }

    public BkDeviceDate getPurchaseSortKey() {
        return purchaseDate;
    }
}
