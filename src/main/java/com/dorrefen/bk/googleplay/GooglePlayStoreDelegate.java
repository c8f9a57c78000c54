package com.dorrefen.bk.googleplay;

import com.dorrefen.bk.pay.IPriceParser;

import java.util.Map;

import org.onepf.oms.appstore.googleUtils.Purchase;

import goldpopup.StoreManager;
import ui.goldpopup.StoreDelegate;

/**
 * Google Play's part of the billing (StoreDelegate) on the app's store manager: the billing
 * library's store name, the purchase parameters that GooglePlayAction/verifyPurchase checks and
 * the store's price parser.
 */
public class GooglePlayStoreDelegate implements StoreDelegate {
  /** In-app billing API version 3. */
  private static final int API_LEVEL = 3;

  private final StoreManager storeManager;

  public GooglePlayStoreDelegate(StoreManager storeManager) {
    this.storeManager = storeManager;
  }

  @Override
  public String getStoreName() {
    return storeManager.getStoreKey();
  }

  @Override
  public boolean requiresPublicKey() {
    return true;
  }

  @Override
  public Map getStoreParams(Purchase purchase) {
    return storeManager.buildPurchaseParams(purchase);
  }

  @Override
  public int getApiLevel() {
    return API_LEVEL;
  }

  @Override
  public String getStoreType() {
    return storeManager.getActionPrefix();
  }

  @Override
  public IPriceParser getPriceParser() {
    return storeManager.getPriceParser();
  }
}
