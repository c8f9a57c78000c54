package com.dorrefen.bk.ui.game.alliance.countries.overview;

import mvp.MvpView;

import com.dorrefen.bk.model.alliance.OwnAlliance;
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry;

import java.util.List;

/**
 * Plain MVP view for lists of region countries.
 */
public interface CountryListView extends MvpView {

    void showSubset(List<RegionCountry> subset, OwnAlliance alliance, int count);

    void showEmpty();

    /**
     * total is the overall count, not the page size, so paging can be shown even when filtered is
     * set.
     */
    void showPage(List<RegionCountry> regions, int total, boolean filtered);

    void showCountries(List<RegionCountry> countries);

    void showCountryList(List<RegionCountry> list);

    void showSorted(List<RegionCountry> regions, OwnAlliance alliance, RegionCountry.Sorting sort);

    /**
     * Sets the enabled and premium flags that the other country views receive per call.
     */
    void setFlags(boolean enabled, boolean premium);

    void showRegions(List<RegionCountry> regions, OwnAlliance alliance);

    void hideProgress();
}
