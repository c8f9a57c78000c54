/*
 * MVP view contract with refresh support for paged region lists. Each list call takes a count and
 * page; showRegionsSorted and showRegionPage also take a start index. setDateRange carries start
 * and end device dates with an animation flag.
 */
package com.dorrefen.bk.ui.game.alliance.regions;

import mvp.MvpView;
import mvp.RefreshView;

import com.dorrefen.bk.model.RegionsList;
import com.dorrefen.common.model.BkDeviceDate;

import com.dorrefen.bk.ui.game.alliance.regions.models.FavoriteRegionModel;

import java.util.List;

public interface RegionListView extends MvpView, RefreshView {
    void setDateRange(BkDeviceDate startDate, BkDeviceDate endDate, boolean animated);

    void showRegionsSorted(RegionsList regions, RegionsList.Sorting sorting, int count, int page, int startIndex);

    void showEmpty();

    void refresh();

    void showSortedRegions(RegionsList regions, RegionsList.Sorting sorting, int count, int page);

    /**
     * Takes a raw List, so the element type is not checked at compile time.
     */
    void showSubList(List list, int count, int page);

    void showSlice(List<FavoriteRegionModel> list, int count, int page);

    void showRegionPage(RegionsList regions, RegionsList.Sorting sorting, int count, int page, int startIndex);
}
