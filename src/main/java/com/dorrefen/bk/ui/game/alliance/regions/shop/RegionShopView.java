/*
 * Lifecycle-bound shop view that acts as both callback types; it shows the shop from the game
 * model, default values and session, exposes its listener as an Action, and refreshes.
 */
package com.dorrefen.bk.ui.game.alliance.regions.shop;

import app.callback2.Action;
import app.callback2.ActionCallback;
import app.callback2.ActionCallbackBase;

import app.model.collections.GameModel;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.server.DefaultValues;

public interface RegionShopView extends ViewLifecycle, ActionCallback, ActionCallbackBase {
  void showShop(GameModel m, DefaultValues cfg, Session s);

  Action getShopListener();

  void refreshShop();
}
