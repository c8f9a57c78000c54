/*
 * Refreshable list view for the regions map. It shows favorite region rows with a region count and
 * the current sort, or shows region countries for an alliance, and it clears or refreshes the
 * list. The three sort methods share one signature.
 */
package com.dorrefen.bk.ui.game.alliance.regions.map;

import mvp.MvpView;
import mvp.RefreshView;

import com.dorrefen.bk.model.RegionsList;
import com.dorrefen.bk.model.alliance.OwnAlliance;

import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry;
import com.dorrefen.bk.ui.game.alliance.regions.models.FavoriteRegionModel;

import java.util.List;

public interface RegionsMapListView extends MvpView, RefreshView {

  void showRegions(List<FavoriteRegionModel> items, int regionCount, int currentSort);

  void clearItems();

  void showRegionsCountries(List<RegionCountry> regions, OwnAlliance alliance);

  void showRegionsAlliance(List<RegionCountry> regions, OwnAlliance alliance);

  /**
   * RegionsList is used raw here and in the other two sort methods, hence the suppressed warnings.
   */
  @SuppressWarnings("rawtypes")
  void sortRegions(RegionsList regionsList, RegionsList.Sorting sortBy, int sort);

  void clear();

  void refresh();

  @SuppressWarnings("rawtypes")
  void sortRegionsByName(RegionsList regionsList, RegionsList.Sorting sortBy, int sort);

  @SuppressWarnings("rawtypes")
  void sortRegionsByOwner(RegionsList regionsList, RegionsList.Sorting sortBy, int sort);
}
