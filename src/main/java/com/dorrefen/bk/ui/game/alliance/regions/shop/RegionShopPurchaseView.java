/*
 * Purchase screen contract for the region shop covering loading and enabled state, a period
 * between two device dates, a single date with or without an offset, a total count, offers, items,
 * an empty state, errors and snackbars by resource id. Items arrive with an Integer result
 * callback, and getCastleListener exposes a castle action controller.
 */
package com.dorrefen.bk.ui.game.alliance.regions.shop;

import app.callback2.ResultCallback;

import mvp.MvpView;
import mvp.RefreshView;

import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.ui.game.castle.CastleActionController;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.List;

import regions.AllianceShopItem;

public interface RegionShopPurchaseView extends MvpView, RefreshView {

  void setLoading(boolean isLoading);

  void showPeriod(Player2 player, BkDeviceDate bkDeviceDate, BkDeviceDate bkDeviceDate2);

  void showDate(BkDeviceDate date);

  void showDateOffset(BkDeviceDate date, int dateOffset);

  void showCount(int total);

  void showOffers(List<AllianceShopItem> offers);

  void showItems(List<AllianceShopItem> items, ResultCallback<Integer> res);

  void showNoItems();

  void hideLoading();

  void onError(Throwable t);

  CastleActionController getCastleListener();

  void showSnackbarResId(int resId);

  void setEnabled(boolean isEnabled);
}
