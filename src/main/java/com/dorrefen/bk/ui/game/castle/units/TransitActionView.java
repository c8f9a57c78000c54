/*
 * View contract combining MvpView and RefreshView, adding dismissal and a transit update that
 * carries a boolean flag.
 */
package com.dorrefen.bk.ui.game.castle.units;

import com.dorrefen.bk.model.habitat.Transit;

import mvp.MvpView;
import mvp.RefreshView;

public interface TransitActionView extends MvpView, RefreshView {

  void dismiss();

  void updateTransit(Transit transit, boolean beforeFirePerfomed);
}
