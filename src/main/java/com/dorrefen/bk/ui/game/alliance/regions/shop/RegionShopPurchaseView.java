package com.dorrefen.bk.ui.game.alliance.regions.shop;

import app.callback2.ResultCallback;

import mvp.MvpView;
import mvp.RefreshView;

import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.ui.game.castle.CastleActionController;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.List;

/**
 * Contract for the purchase screen: the period, the offers and the items.
 */
public interface RegionShopPurchaseView extends MvpView, RefreshView {

  void setLoading(boolean isLoading);

  /**
   * The two dates mark the ends of the period that is shown for the player.
   */
  void showPeriod(Player2 player, BkDeviceDate bkDeviceDate, BkDeviceDate bkDeviceDate2);

  void showDate(BkDeviceDate date);

  /**
   * The offset is applied to the date before it is shown.
   */
  void showDateOffset(BkDeviceDate date, int dateOffset);

  void showCount(int total);

  @SuppressWarnings("rawtypes")
  void showOffers(List offers);

  @SuppressWarnings("rawtypes")
  void showItems(List items, ResultCallback res);

  void showNoItems();

  void hideLoading();

  void showError(Throwable t);

  CastleActionController getPremiumItem();

  void setEnabled(boolean isEnabled);
}
