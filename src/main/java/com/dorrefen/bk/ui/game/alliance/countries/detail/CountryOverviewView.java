package com.dorrefen.bk.ui.game.alliance.countries.detail;

import app.callback2.Action;

import mvp.BuildingErrorListener;
import mvp.DialogView;

import app.model.collections.BenefitList;

import com.dorrefen.bk.model.CountryBenefitUpgradeList;
import com.dorrefen.bk.model.CountryUpgradeList;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.RegionsList;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.alliance.OwnAlliance;
import com.dorrefen.bk.model.habitat.HabitatResourceMap;
import com.dorrefen.bk.model.server.BkRegion;
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry;
import com.dorrefen.bk.ui.game.castle.CastleBaseView;

import java.util.List;

import screens.ListScreen;

/**
 * Country overview list screen with input and name dialogs and building-error handling.
 */
public interface CountryOverviewView extends CastleBaseView, ListScreen, DialogView, BuildingErrorListener {
    /**
     * ok is run when the user confirms the input.
     */
    void showInput(String title, String value, Action ok);

    void showNameDialog(String name, String value, Action ok);

    void setBusy(boolean show);

    void setVisible(boolean visible);

    /**
     * position and size describe the shown country's place in the list of size entries.
     */
    void showCountryDetails(Player2 player, RegionCountry country, List<Player2> selected, int position, int size, boolean enabled, boolean premium);

    void setTitle(String name, boolean visible);

    void showAlliance(Alliance alliance);

    void hideProgress();

    void showRegions(RegionsList regions, List<BkRegion> capitals, int start, boolean enabled, boolean premium);

    /**
     * The boolean parameter name is kept as it stands; only its value is used.
     */
    void showItems(List<Player2> alliance, boolean January, int index);

    void showList(List<Player2> members, OwnAlliance group, boolean alliance, boolean civil);

    void showEmpty();

    void showIndex(CountryUpgradeList upgrades, int index);

    /**
     * count, enabled and premium are passed through unchanged for display.
     */
    void showResult(CountryBenefitUpgradeList items, BenefitList item, HabitatResourceMap habitat, int count, boolean enabled, boolean premium);

    void showCountryAt(CountryBenefitUpgradeList list, int position, boolean enabled);
}
