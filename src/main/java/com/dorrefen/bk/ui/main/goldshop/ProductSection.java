/*
 * List section of purchasable gold products: each row is a GoldShopItemCell with icon, badge,
 * formatted display name, price label, optional discount and status, and selecting a row passes
 * its product to the callback. An empty list shows as one unselectable MainCell row with a
 * no-products message, and itemCount2, cellClass, getItem and isItemSelectable all branch on that
 * same emptiness check. Discounts are computed against the reference gold product and shown only
 * when it is present and the product reports a discount.
 */
package com.dorrefen.bk.ui.main.goldshop;

import android.content.Context;

import app.callback2.ResultCallback;

import app.section.Section;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import ui.cells.GoldShopItemCell;
import com.dorrefen.bk.model.server.Product;

import java.util.List;

public class ProductSection extends Section {

    private final List<Product> products;
    /**
     * Reference for the per-gold price comparison; it may be null, in which case no discount is
     * shown.
     */
    private final Product goldProduct;
    private final int titleResId;
    private final ResourceManager resourceManager = ResourceManager.getInstance();

    /**
     * @param products products to display
     * @param goldProduct 600 gold product
     * @param titleResId resource id for the title
     * @param callback product selection callback
     */
    public ProductSection(List<Product> products, Product goldProduct,
                          int titleResId, ResultCallback<Product> callback) {
        this.products = products;
        this.goldProduct = goldProduct;
        this.titleResId = titleResId;

        // The listener maps the selected row index back to the product at that index.
        setSelectionListener(i -> selectProduct(callback, i));
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        // The empty branch is the single placeholder row that itemCount2 reports for an empty
        // list.
        if (!products.isEmpty()) {
            Product product = products.get(position);

            GoldShopItemCell itemCell = (GoldShopItemCell) cell;
            itemCell.setIconRes(productPosition(position));
            itemCell.setBadge(product);
            itemCell.setAmountIconRes(DrawableIds.goldAmountIcon);
            itemCell.setPrice(resourceManager.formatNumberOrDefault(product.getDisplayName(), ""));
            // With no context the description becomes an empty string, while a null price label
            // shows "N/A".
            String productDescription = context != null ? product.getPriceLabel(context) : "";
            itemCell.setDescription(productDescription != null ? productDescription : "N/A");
            // True for every row but the last: with 4 products, rows 0 to 2 get true and row 3
            // gets false.
            itemCell.setContentVisible(position < itemCount2() - 1, true);

            // The null check keeps calculateDiscount from throwing.
            if (product.hasDiscount() && goldProduct != null) {
                int discountPercent = calculateDiscount(product);
                itemCell.setCount(discountPercent);
            }

            if (product.hasStatus()) {
                itemCell.updateStatus(context, product);
            }
        } else {
            MainCell mainCell = (MainCell) cell;
            mainCell.setSubtitleRes(context, StringIds.noProducts);
            mainCell.setContentVisible(false, false);
        }
    }

    /**
     * For an empty list the item is the no-products string id instead of a product.
     */
    @Override
    public Object getItem(int position) {
        return !products.isEmpty()
                ? products.get(position)
                : StringIds.noProducts;
    }

    private int productPosition(int position) {
        return GoldShopHelper.getCurrentAmount(products.get(position), products);
    }

    // percentage saved per gold compared to the 600 gold product
    private int calculateDiscount(Product product) {
        Product goldProduct2 = goldProduct;
        // Only reachable with a null reference if called outside bindCell's guard.
        if (goldProduct2 == null) {
            throw new IllegalStateException("Product with 600 gold is null");
        }
        // Discount is 1 minus the product's price per gold divided by the reference price per
        // gold, then cut toward zero by the int cast: a ratio of 0.75 gives 25, and 0.744 gives 25
        // as well. A product that costs more per gold than the reference gives a negative value.
        float productDiscount = 1.0f - (product.getPriceValue() / product.getGoldAmount()) / (goldProduct2.getPriceValue() / goldProduct2.getGoldAmount());
        return (int) (productDiscount * 100.0f);
    }

    @Override
    protected boolean isItemSelectable(int position) {
        // The placeholder row is never selectable, so selectProduct only runs on a non-empty list.
        return !products.isEmpty();
    }

    private void selectProduct(ResultCallback<Product> callback, int position) {
        callback.onResult(products.get(position));
    }

    @Override
    protected int headerResId() {
        return titleResId;
    }

    @Override
    public int itemCount2() {
        return products.isEmpty() ? 1 : products.size();
    }

    @Override
    public Class<? extends ICell> cellClass(int position) {
        return !products.isEmpty() ? GoldShopItemCell.class : MainCell.class;
    }

    @Override
    public String sectionName() {
        return "GoldShopItemsSection";
    }

}
