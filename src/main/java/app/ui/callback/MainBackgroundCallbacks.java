/*
 * Extends the background view contract with notifications about troop movements, hero upgrades,
 * hero assignment, refresh and dismissal.
 */
package app.ui.callback;

import app.callback2.Action;

import com.dorrefen.bk.model.HeroUpgrade;
import com.dorrefen.bk.model.HeroUpgradeList;
import com.dorrefen.bk.model.HabitatBuilding;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.server.Hero;
import com.dorrefen.bk.ui.main.background.BackgroundView;
import com.dorrefen.bk.ui.main.heroes.overview.Pieces;

import java.util.List;

import app.model.collections.GameModel;

public interface MainBackgroundCallbacks extends BackgroundView {

    /**
     * This is the only method here that returns a value; all the others are void notifications.
     */
    HabitatBuilding createHeroMergeResult(Hero hero1, Hero hero2, List<Pieces> pieces, HeroUpgradeList heroUpgradeList, GameModel gameModel);

    /**
     * The dispatch, upgrade-amount and recall notifications each carry an Action along with their
     * ids.
     */
    void onTroopsDispatched(int fromHabitatId, int toHabitatId, Action action);

    void onHeroUpgradeAmountChanged(HeroUpgrade heroUpgrade, int standardAmount, int buildingId, Action action);

    void onHeroAssigned(Hero hero, List<?> piecesToUnlock);

    void onRefresh();

    void onDismiss();

    void onTroopsRecalled(int troopMovementId, int habitatId, Action action);

    void onHeroesLoaded(List<?> buildings, HeroUpgradeList heroUpgradeList, Player2 player2);
}
