/*
 * View side of the diplomacy screen. It receives the grouped alliance entries and two flags that
 * control the section actions.
 */
package app.network;

import mvp.MvpView;

import mvp.RefreshView;

import com.dorrefen.bk.ui.main.background.BackgroundView;

import java.util.Map;

public interface AllianceDiplomacyView extends MvpView, RefreshView, BackgroundView {
  void showDiplomacyList(Map allianceItems, boolean hasExcludedAlliances, boolean canChangeStatus);
}
