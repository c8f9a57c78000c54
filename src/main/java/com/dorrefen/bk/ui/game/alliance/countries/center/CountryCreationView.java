/*
 * Screen contract for creating a country, joining the castle base, list screen and region-building
 * display roles. It accepts region and country lists, creation and capital-creation upgrade lists,
 * an item count, and errors as a Throwable. It also takes dialogs and regions together with an
 * Action, and pairs of region and control entry together with value items.
 */
package com.dorrefen.bk.ui.game.alliance.countries.center;

import alliance.RegionBuildingDisplay;
import app.callback2.Action;

import com.dorrefen.bk.model.CountryCapitalCreationUpgradeList;
import com.dorrefen.bk.model.CountryCreationUpgradeList;
import com.dorrefen.bk.model.OccupiedRegionsInfo;
import com.dorrefen.bk.model.RegionsList;
import com.dorrefen.bk.model.alliance.OwnAlliance;
import com.dorrefen.bk.model.server.BkRegion;
import com.dorrefen.bk.model.server.BkRegionControlItem;
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry;
import com.dorrefen.bk.ui.game.castle.CastleBaseView;
import com.dorrefen.bk.view.BkValuesView;

import java.util.List;

import kotlin.Pair;

import screens.ListScreen;

public interface CountryCreationView extends CastleBaseView, ListScreen, RegionBuildingDisplay {
    void showRegionList(List<RegionCountry> countries, OwnAlliance alliance);

    void showDetail(CountryCreationUpgradeList upgradeList);

    void showEmptyState();

    /**
     * The Action is passed with each region, not stored by the interface, so every call supplies
     * its own handler.
     */
    void showRegion(BkRegion region, Action click);

    /**
     * ownCenterId is a plain int id; the flags enoughCoins and premium travel with the regions and
     * occupied-region info in one call.
     */
    void showRegions(RegionsList regions, List<OccupiedRegionsInfo> occupiedRegions, int ownCenterId, boolean enoughCoins, boolean premium);

    void onError(Throwable throwable);

    /**
     * level is a boxed Integer, so it can be null, while enoughCoins is a primitive flag.
     */
    void showCountryItem(CountryCapitalCreationUpgradeList list, boolean enoughCoins, Integer level);

    void showCount(int count);

    /**
     * maxCountries is given together with the list and the ownHasCountry flag.
     */
    void showList(List<BkRegion> list, boolean ownHasCountry, int maxCountries);

    void hideProgress();

    void showRegionDialog(BkRegion region, String name, Action ok);

    /**
     * The pair is the selected region and its control entry; the values are the costs of creating
     * a capital there.
     */
    void showPairList(Pair<BkRegion, BkRegionControlItem> region, List<BkValuesView.ValueItem> values, boolean b);

    /**
     * Takes the same region pair and value list as showPairList, but without its boolean.
     */
    void showPairs(Pair<BkRegion, BkRegionControlItem> region, List<BkValuesView.ValueItem> values);
}
