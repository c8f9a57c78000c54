/*
 * MVP view contract for lists of countries and regions. Region rows arrive as Triples of a
 * BkRegion, its BkRegionControlItem and a String: as a subset with the own alliance, or as a page
 * with an alliance id and an ownAlliance flag. Other calls take RegionCountry lists, capitals,
 * favorites, a sort order and two flags.
 */
package com.dorrefen.bk.ui.game.alliance.countries.overview;

import mvp.MvpView;

import com.dorrefen.bk.model.alliance.OwnAlliance;
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry;

import com.dorrefen.bk.model.server.BkRegion;
import com.dorrefen.bk.model.server.BkRegionControlItem;
import com.dorrefen.bk.ui.game.alliance.countries.models.FavoriteCountry;

import java.util.List;

import kotlin.Triple;

public interface CountryListView extends MvpView {

    void showSubset(List<Triple<BkRegion, BkRegionControlItem, String>> regions, OwnAlliance alliance, int allianceId);

    void showEmpty();

    /**
     * The regions the player's own alliance holds; allianceId is the shown alliance.
     */
    void showPage(List<Triple<BkRegion, BkRegionControlItem, String>> regions, int allianceId, boolean ownAlliance);

    void showCountries(List<RegionCountry> countries);

    void showCountryList(List<BkRegion> capitals);

    /**
     * The sort order is passed with the list, so the view receives the regions and the
     * RegionCountry.Sorting in one call.
     */
    void showSorted(List<RegionCountry> regions, OwnAlliance alliance, RegionCountry.Sorting sort);

    void setFlags(boolean enabled, boolean premium);

    void showRegions(List<FavoriteCountry> favorites, OwnAlliance alliance);

    void hideProgress();
}
