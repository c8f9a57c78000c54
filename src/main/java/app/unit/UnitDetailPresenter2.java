/*
 * Contract the unit detail fragment uses to drive its presenter. setUnitData supplies the session,
 * game state, rules and unit, and refresh and onInfoClicked are triggered by the two fabs.
 */
package app.unit;

import app.model.collections.GameModel;
import app.model.collections.SpecialAbilityList;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.Unit;

interface UnitDetailPresenter2 extends ViewLifecycle {

    void setUnitData(Session player, GameModel gameState, DefaultValues rules, Unit unit, SpecialAbilityList specialAbilities);

    void refresh();

    /** Opens the recruiting screen of the bound unit. */
    void onInfoClicked();
}
