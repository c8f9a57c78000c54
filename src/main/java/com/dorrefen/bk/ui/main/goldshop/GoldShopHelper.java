/*
 * Static helpers for the gold shop: they choose which server products may be listed, pick a
 * product's badge, rank a set of products by event tag, and work out a product's current or
 * previous amount. An amount comes first from a resource array aligned with a list of product ids,
 * then from an event-name map, and last from a price tier table keyed by gold amount. The tier
 * table is built from resources on first use and shared by every later lookup.
 */
package com.dorrefen.bk.ui.main.goldshop;

import android.util.Pair;
import android.util.SparseIntArray;

import app.support.DrawableIds;
import app.support.ResourceKeys;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.util.collections.ArrayUtils;

import com.dorrefen.bk.model.server.Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class GoldShopHelper {

  /**
   * Ordered tag and priority pairs. getEventPriority walks them in insertion order, so a pair's
   * position in the list, not its priority number, decides which tag wins when several match.
   */
  public static final List eventPairs;
  /**
   * Lazily built map from gold amount to its price tier value
   */
  private static SparseIntArray priceTiers;

  /**
   * Returns a new list and leaves the input as it was. A product is kept only if it is sellable
   * and its category contains neither "starter" nor "vault"; a category containing "special" is
   * kept only while that special is active.
   */
  public static List filterSellable(List products) {
    ArrayList filteredProducts = new ArrayList();

    // filter out non sellable products
    // filter out all the special items unless they are available
    for (Product product : (List<Product>) products) {

      if (product.isSellable()) {

        if (!product.getCategory().contains("starter")) {

          if (!product.getCategory().contains("special") || product.isSpecialActive()) {

            if (!product.getCategory().contains("vault")) {
              filteredProducts.add(product);
            }
          }
        }
      }
    }

    return filteredProducts;
  }

  /**
   * Finds the largest tier key, starting from 600, that is not above the amount, and returns its
   * value. With hasNext set and a next key present, it returns the next key's value instead. Keys
   * are visited in ascending order because SparseIntArray keeps them sorted. Example: 4000 passes
   * 1200 and 3000 and stops before 5000, so it returns the 3000 value, or the 5000 value with
   * hasNext. Any amount below 1200 returns the 600 value.
   */
  private static int findTierValue(int sapphires, boolean hasNext) {
    // get the tier amount based on the amount of gold
    int previousTier = 600;

    if (GoldShopHelper.getPriceTiers() == null) {
      return -1;
    }

    int nextIndex = 1;
    for (int tierIndex = 0; tierIndex < GoldShopHelper.getPriceTiers().size(); tierIndex++) {
      int currentTier = GoldShopHelper.getPriceTiers().keyAt(tierIndex);

      if (currentTier <= sapphires && currentTier > previousTier) {
        previousTier = currentTier;
        nextIndex = tierIndex + 1;
      }
    }

    // go to the next tier if requested and a next tier exists

    if (hasNext && nextIndex < GoldShopHelper.getPriceTiers().size()) {
      previousTier = GoldShopHelper.getPriceTiers().keyAt(nextIndex);
    }

    return GoldShopHelper.getPriceTiers().get(previousTier);
  }

  /**
   * An eventIds entry for the product's id replaces the tier lookup. index must be a valid
   * position in products.
   */
  private static int resolveTierValue(int index, boolean hasNext, List products, Map eventIds) {
    String id = ((Product) products.get(index)).getId();

    if (eventIds.containsKey(id)) {
      return (int) eventIds.get(id);
    }

    return GoldShopHelper.findTierValue(((Product) products.get(index)).getGoldAmount(), hasNext);
  }

  /**
   * Looks first in the preferredKey array, at the index the product id has in the amountProductIds
   * array. An id that is missing, or whose index is past the end of amounts, falls through. The
   * fallback needs the product to be in products, because indexOf returns -1 for a missing product
   * and the later get then throws.
   */
  private static int resolveAmount(Product product, List products, int preferredKey) {
    int[] amounts = ResourceManager.getInstance().getResourceIds(preferredKey);

    if (!ArrayUtils.isEmpty(amounts)) {
      String[] ids = ResourceManager.getInstance().getStringArray2(ResourceKeys.amountProductIds);
      int eventIndex = ArrayUtils.indexOf(ids, product.getId());

      if (eventIndex != -1 && eventIndex < amounts.length) {
        return amounts[eventIndex];
      }
    }

    // Bonus products take the value of the tier above their own gold amount.
    boolean hasNext = product.isBonus();
    int index = products.indexOf(product);
    int[] drawableIds = ResourceManager.getInstance().getResourceIds(ResourceKeys.currentEventDrawables);
    String[] ids = ResourceManager.getInstance().getStringArray2(ResourceKeys.currentEventNames);

    return GoldShopHelper.resolveTierValue(index, hasNext, products, GoldShopHelper.mapNamesToValues(drawableIds, ids));
  }

  public static int getCurrentAmount(Product product2, List sortedProducts) {
    return GoldShopHelper.resolveAmount(product2, sortedProducts, ResourceKeys.currentAmounts);
  }

  public static int getPreviousAmount(Product product2, List sortedProducts) {
    return GoldShopHelper.resolveAmount(product2, sortedProducts, ResourceKeys.previousAmounts);
  }

  /**
   * The resource array must hold at least eight entries, assigned in order to the fixed keys
   * below. A shorter array throws ArrayIndexOutOfBoundsException on first use.
   */
  private static SparseIntArray getPriceTiers() {
    if (GoldShopHelper.priceTiers == null) {
      int[] tiers = ResourceManager.getInstance().getResourceIds(ResourceKeys.priceTierValues);
      GoldShopHelper.priceTiers = new SparseIntArray();
      GoldShopHelper.priceTiers.put(600, tiers[0]);
      GoldShopHelper.priceTiers.put(1200, tiers[1]);
      GoldShopHelper.priceTiers.put(3000, tiers[2]);
      GoldShopHelper.priceTiers.put(5000, tiers[3]);
      GoldShopHelper.priceTiers.put(10000, tiers[4]);
      GoldShopHelper.priceTiers.put(20000, tiers[5]);
      GoldShopHelper.priceTiers.put(50000, tiers[6]);
      GoldShopHelper.priceTiers.put(100000, tiers[7]);
    }
    return GoldShopHelper.priceTiers;
  }

  /**
   * Returns the priority of the first pair whose tag is carried by any product in the map's
   * values. Returns 0 for a null map or when nothing matches. Example: products tagged "sapphire"
   * and "event1" give 2, because "sapphire" comes first.
   */
  public static int getEventPriority(Map productMap) {
    if (productMap != null) {
      for (Object pairObject : GoldShopHelper.eventPairs) {
        Pair pair = (Pair) pairObject;

        if (ArrayUtils.firstMatch(productMap.values(), p -> GoldShopHelper.matchesEvent(pair, (Product) p)) != null) {
          return (int) pair.second;
        }
      }
    }

    return 0;
  }

  /**
   * Flags are checked in a fixed order, so a product that is both popular and discounted gets the
   * popular badge. Three of the badges have right-to-left variants, and 0 means no badge.
   */
  public static int getBadgeDrawable(Product product) {
    boolean isRTL = ResourceManager.getInstance().isRtl();

    if (product.isBestValue()) {
      return DrawableIds.bestValueBadge;
    } else if (product.isPopular()) {
      return isRTL ? DrawableIds.popularBadgeRtl
          : DrawableIds.popularBadge;
    } else if (product.isSpecialActive()) {
      return isRTL ? DrawableIds.specialBadgeRtl
          : DrawableIds.specialBadge;
    } else if (product.isDiscounted()) {
      return isRTL ? DrawableIds.discountBadgeRtl
          : DrawableIds.discountBadge;
    } else if (product.isBonus()) {
      return DrawableIds.bonusBadge;
    }

    return 0;
  }

  /**
   * Pairs names[i] with values[i]. A name that appears twice keeps the value from its last
   * position.
   */
  private static Map mapNamesToValues(int[] values, String[] names) {
    Map result = new HashMap();

    if (values.length != names.length) {
      throw new DumbDeveloperException("Length for current events drawables and names should be the same");
    }

    for (int i = 0; i < names.length; i++) {
      result.put(names[i], values[i]);
    }

    return result;
  }

  /**
   * A product with null tags never matches.
   */
  private static boolean matchesEvent(Pair pair, Product product2) {
    return product2.getTags() != null && ArrayUtils.contains(product2.getTags(), (String) pair.first);
  }

  static {
    eventPairs = new LinkedList();
    eventPairs.add(Pair.create("specialEvent2", 1));
    eventPairs.add(Pair.create("event3", 1));
    eventPairs.add(Pair.create("sapphire", 2));
    eventPairs.add(Pair.create("emerald", 3));
    eventPairs.add(Pair.create("offer", 4));
    eventPairs.add(Pair.create("specialEvent1", 5));
    eventPairs.add(Pair.create("event2", 6));
    eventPairs.add(Pair.create("event1", 7));
  }

}
