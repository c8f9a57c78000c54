/*
 * Shop actions, each run through an RxNetHandlerFactory. Buying and upgrading take a result and an
 * error callback, using and selling take only a result callback, and selling takes no item id.
 */
package com.dorrefen.bk.ui.game.alliance.regions.shop;

import app.callback2.ResultCallback;

import app.net.parse.RxNetHandlerFactory;

public interface RegionShopListener {
  void onBuyItem(RxNetHandlerFactory r, int itemId, ResultCallback res, ResultCallback err);

  void onUseItem(RxNetHandlerFactory r, int itemId, ResultCallback res);

  void onSellItem(RxNetHandlerFactory r, ResultCallback res);

  void onUpgradeItem(RxNetHandlerFactory r, int itemId, ResultCallback res, ResultCallback error);
}
