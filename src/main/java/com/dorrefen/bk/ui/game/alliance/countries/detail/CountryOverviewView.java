/*
 * Screen contract for a country overview, joining the castle base, list screen, dialog,
 * building-error and region-building display roles. It takes text-input and name dialogs that each
 * come with an Action, busy and visibility flags, the country's details and alliance, and region
 * lists with occupied-region info. It also takes country lists and upgrade data addressed by index
 * or position.
 */
package com.dorrefen.bk.ui.game.alliance.countries.detail;

import alliance.RegionBuildingDisplay;
import app.callback2.Action;

import mvp.BuildingErrorListener;
import mvp.DialogView;

import app.model.collections.BenefitList;

import com.dorrefen.bk.model.CountryBenefitUpgradeList;
import com.dorrefen.bk.model.CountryUpgradeList;
import com.dorrefen.bk.model.OccupiedRegionsInfo;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.RegionsList;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.alliance.OwnAlliance;
import com.dorrefen.bk.model.habitat.HabitatResourceMap;
import com.dorrefen.bk.model.server.BkRegion;
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry;
import com.dorrefen.bk.ui.game.castle.CastleBaseView;
import com.dorrefen.bk.view.BkValuesView;

import java.util.List;

import screens.ListScreen;

public interface CountryOverviewView extends CastleBaseView, ListScreen, DialogView, BuildingErrorListener, RegionBuildingDisplay {
    /**
     * showInput and showNameDialog share one shape: two strings and an Action.
     */
    void showInput(String title, String value, Action ok);

    void showNameDialog(String name, String value, Action ok);

    void setBusy(boolean show);

    /**
     * Takes only the flag; setTitle below sets a title and visibility together.
     */
    void setVisible(boolean visible);

    /**
     * values are the costs of adding a region; the two ints bound the length of a new country name.
     */
    void showCountryDetails(Player2 player, RegionCountry country, List<BkValuesView.ValueItem> values, int minNameLength, int maxNameLength, boolean nameEditable, boolean favorite);

    void setTitle(String name, boolean visible);

    void showAlliance(Alliance alliance);

    void hideProgress();

    /**
     * allianceId is an int here, as in showItems; showAssignments and allowAddRegion are passed
     * with the region data in the same call.
     */
    void showRegions(RegionsList regions, List<OccupiedRegionsInfo> occupiedRegions, int allianceId, boolean showAssignments, boolean allowAddRegion);

    /**
     * The country's own regions; the int is the player's alliance id.
     */
    void showItems(List<BkRegion> regions, boolean showDescription, int allianceId);

    void showList(List<RegionCountry> countries, OwnAlliance group, boolean alliance, boolean civil);

    void showEmpty();

    /**
     * index is an int into the given CountryUpgradeList.
     */
    void showIndex(CountryUpgradeList upgrades, int index);

    /**
     * count, enabled and premium travel in one call with the benefit upgrade list, the benefit
     * list and the habitat resource map.
     */
    void showResult(CountryBenefitUpgradeList items, BenefitList item, HabitatResourceMap habitat, int count, boolean enabled, boolean premium);

    /**
     * Takes the same kind of CountryBenefitUpgradeList as showResult, with an int position and an
     * enabled flag.
     */
    void showCountryAt(CountryBenefitUpgradeList list, int position, boolean enabled);
}
