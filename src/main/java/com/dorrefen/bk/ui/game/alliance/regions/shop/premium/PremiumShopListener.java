package com.dorrefen.bk.ui.game.alliance.regions.shop.premium;

import callback.ResultCallback;

public interface PremiumShopListener {
  /**
   * The error callback receives failures; the result callback receives success.
   */
  void onPremiumSelected(int premiumId, ResultCallback res, ResultCallback error);
}
