/*
 * List view for a region's details that can refresh and show dialogs. It shows the title by region
 * id and name, the owning alliance, the region panel and list, countries and the building
 * selection. It also sorts the region controls and opens them in a dialog, and turns control ids
 * or a building upgrade into value items using the game model.
 */
package com.dorrefen.bk.ui.game.alliance.regions.detail;

import app.model.collections.GameModel;

import mvp.DialogView;
import mvp.MvpView;
import mvp.RefreshView;

import com.dorrefen.bk.model.HabitatBuilding;
import com.dorrefen.bk.model.RegionControlsList;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.server.RegionBuilding;
import com.dorrefen.bk.ui.game.alliance.buildings.AllianceBuildingUtils;
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry;

import com.dorrefen.bk.view.BkValuesView;

import java.util.List;

import regions.RegionViewModel;

import dialog.DialogArgs;

public interface RegionDetailListView extends MvpView, RefreshView, DialogView {

  void showCountries(List<RegionDetailsPresenter.DetailHolder> countries);

  void refresh();

  void clearItems();

  void showAlliance(Alliance ally);

  void showTitle(int regionId, String regionName);

  void showRegionPanel(RegionViewModel region);

  void showRegionList(RegionViewModel region, boolean controlsPresent, HabitatBuilding habitatArea);

  void showCountry(RegionCountry r);

  void showBuildingSelection(RegionViewModel region, AllianceBuildingUtils.AllianceBuildingData buildingsData);

  void clear();

  void sortControls(RegionViewModel region, RegionControlsList.Sorting sortedBy, RegionControlsList filtered);

  /**
   * currentSort is a boxed Integer, so by its type it can arrive as null.
   */
  void showRegionControls(DialogArgs dialogArgs, RegionControlsList sorted, Integer currentSort);

  List<BkValuesView.ValueItem> buildCountryList(int[] controls, GameModel m);

  List<BkValuesView.ValueItem> buildBuildingList(RegionBuilding bUpgrade, GameModel m);

}
