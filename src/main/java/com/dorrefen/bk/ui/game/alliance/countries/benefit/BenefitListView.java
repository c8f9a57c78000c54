/*
 * Screen contract for a list of country benefits, joining the castle base view, list screen,
 * dialog and building-error roles. Callers push benefit rows, the country's upgrade list, the
 * upgrade button state and effect values into it. The view also builds HabitatBuilding models
 * itself through createBenefitModel, from a benefit, its parent, a resource map, the game and the
 * upgrade list. Rows are removed and countries selected by list position.
 */
package com.dorrefen.bk.ui.game.alliance.countries.benefit;

import mvp.BuildingErrorListener;
import mvp.DialogView;

import app.model.collections.GameModel;

import com.dorrefen.bk.model.CountryBenefitUpgradeList;
import com.dorrefen.bk.model.HabitatBuilding;
import com.dorrefen.bk.model.habitat.HabitatResourceMap;
import com.dorrefen.bk.model.server.Benefit;
import com.dorrefen.bk.ui.game.castle.CastleBaseView;
import com.dorrefen.bk.ui.main.FabStateHolder;

import com.dorrefen.bk.view.BkValuesView;

import java.util.List;

import screens.ListScreen;

public interface BenefitListView extends CastleBaseView, ListScreen, DialogView, BuildingErrorListener {
    /**
     * level is a boxed Integer and so can be null, unlike the int positions used elsewhere in this
     * interface.
     */
    void updateBenefit(HabitatBuilding building, Benefit benefit, Integer level, boolean enabled);

    void showCountry(CountryBenefitUpgradeList upgrades, boolean enabled, Integer level);

    HabitatBuilding createBenefitModel(Benefit benefit, Benefit parent, HabitatResourceMap benefits, GameModel game, CountryBenefitUpgradeList upgrades);

    void removeBenefit(int position);

    void selectCountry(int position);

    void setUpgradeButton(FabStateHolder.FabState button, boolean action);

    void showBenefits(List<BkValuesView.ValueItem> effects);

    void showUpgradeDialog(Benefit benefit, HabitatBuilding building);

    void showEmpty();

    /** Shows the given text as the screen's title. */
    void setTitle(String title);

    void hideProgress();

    /**
     * Returns a wildcard list, so callers can read its items only as Object.
     */
    List<?> getUpgrades(Benefit item, GameModel game);

    /**
     * The deposit action of the upgrade rows; canUpgrade (the treasury can take deposits) true
     * opens the deposits page, false the building detail page.
     */
    app.callback2.Action createFabAction(boolean canUpgrade);
}
