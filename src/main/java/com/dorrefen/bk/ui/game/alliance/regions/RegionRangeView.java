/*
 * MVP view contract with refresh support for a dated list of MedalSnapshot items. Start and end
 * are set as year and month ints, and showDateRange takes a player with two device dates.
 */
package com.dorrefen.bk.ui.game.alliance.regions;

import mvp.MvpView;
import mvp.RefreshView;

import com.dorrefen.bk.model.Player2;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.List;

import regions.MedalSnapshot;

public interface RegionRangeView extends MvpView, RefreshView {
    void setEnd(int year, int month);

    void showList(List<MedalSnapshot> items);

    void showEmpty();

    void setStart(int year, int month);

    void showDateRange(Player2 player, BkDeviceDate deviceDate, BkDeviceDate deviceDateB);

    void hideProgress();
}
