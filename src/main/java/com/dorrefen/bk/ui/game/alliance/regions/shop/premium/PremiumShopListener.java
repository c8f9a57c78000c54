/*
 * Callback for choosing a premium option by id that reports through separate result and error
 * callbacks.
 */
package com.dorrefen.bk.ui.game.alliance.regions.shop.premium;

import app.callback2.ResultCallback;

public interface PremiumShopListener {
  void onPremiumSelected(int premiumId, ResultCallback<Object> res, ResultCallback<Object> error);
}
