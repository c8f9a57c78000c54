/*
 * Lifecycle-bound view for one region's details. It is given the session, game session, preference
 * store, region id and the counts of shown and total controls, and it can show controls through a
 * sorter and toggle loading.
 */
package com.dorrefen.bk.ui.game.alliance.regions.detail;

import app.callback2.ActionCallbackBase;

import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.RegionControlsList;
import com.dorrefen.bk.model.Session;

public interface RegionDetailView extends ViewLifecycle, ActionCallbackBase {
  void showRegion(Session session, GameSession2 gameSession, PreferenceStore preferenceStore, int id, int controlsShown, int controlsTotal);

  void showControls(RegionControlsList.Sorter sorter);

  void setLoading(boolean loading);
}
