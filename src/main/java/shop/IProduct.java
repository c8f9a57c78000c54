package shop;

import android.content.Context;

import com.dorrefen.bk.pay.PurchasePayload;

import org.onepf.oms.appstore.googleUtils.SkuDetails;

import ui.goldpopup.ProductPrice;

/**
 * A product of the shop: what the server tells about it (sku, tags, sort) and what the store and
 * the screen add at runtime (store details, price, selection).
 */
public interface IProduct {

    String getSubscriptionIdentifier();

    int getSkuNumber();

    boolean isActive();

    boolean isVaultTag();

    boolean isSapphireTag();

    boolean isEmeraldTag();

    boolean isOfferTag();

    boolean hasEventGroupOneTag();

    boolean hasEventGroupTwoTag();

    boolean isSpecialOffer();

    String getSku();

    String[] getTags();

    boolean shouldDisplayBenefitBadge();

    PurchasePayload getStore();

    void setStore(PurchasePayload store);

    SkuDetails getPurchase();

    void setPurchase(SkuDetails purchase);

    String getDisplayName();

    void setDisplayName(String displayName);

    String getLocalizedName(Context context);

    void setLocalizedName(String localizedName);

    String getId();

    int getSort();

    boolean isPending();

    void setPending(boolean pending);

    boolean isSelected();

    void setSelected(boolean selected);

    String getPurchaseType();

    ProductPrice getPrice();

    void setPrice(ProductPrice price);

    float getPriceValue();
}
