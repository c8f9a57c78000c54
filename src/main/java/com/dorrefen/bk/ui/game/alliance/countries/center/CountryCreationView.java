package com.dorrefen.bk.ui.game.alliance.countries.center;

import app.callback2.Action;

import com.dorrefen.bk.model.CountryCapitalCreationUpgradeList;
import com.dorrefen.bk.model.CountryCreationUpgradeList;
import com.dorrefen.bk.model.RegionsList;
import com.dorrefen.bk.model.alliance.OwnAlliance;
import com.dorrefen.bk.model.server.BkRegion;
import com.dorrefen.bk.ui.game.castle.CastleBaseView;

import java.util.List;

import kotlin.Pair;

import screens.ListScreen;

/**
 * Castle list screen for choosing a region in which to create a country.
 */
public interface CountryCreationView extends CastleBaseView, ListScreen {
    void showRegionList(List<BkRegion> regions, OwnAlliance alliance);

    void showDetail(CountryCreationUpgradeList upgradeList);

    void showEmptyState();

    void showRegion(BkRegion region, Action click);

    /**
     * ownCenterId identifies the alliance's own center among the regions; the two flags gate what
     * can be offered.
     */
    void showRegions(RegionsList regions, List<BkRegion> capitals, int ownCenterId, boolean enoughCoins, boolean premium);

    void showError(Throwable throwable);

    /**
     * level is a boxed Integer and may be null.
     */
    void showCountryItem(CountryCapitalCreationUpgradeList list, boolean enoughCoins, Integer level);

    void showCount(int count);

    /**
     * maxCountries caps how many countries may be shown as available.
     */
    void showList(List<BkRegion> list, boolean ownHasCountry, int maxCountries);

    void hideProgress();

    void showRegionDialog(BkRegion region, String name, Action ok);

    /**
     * The pair holds parallel lists of ids and labels; both must stay the same length and in
     * matching order.
     */
    void showPairList(Pair<List<Integer>, List<String>> pairs, List<BkRegion> list, boolean b);

    void showPairs(Pair<List<Integer>, List<String>> pairs, List<BkRegion> regions);
}
