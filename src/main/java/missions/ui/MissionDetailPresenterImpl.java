/*
 * Builds the resource, unit and production value lists for a mission from the game model and
 * pushes them to the attached detail view. attachObserver sets the view and onDestroyView clears
 * it. loadDetails does nothing while no view is attached.
 */
package missions.ui;

import android.util.SparseIntArray;

import app.model.collections.GameModel;
import app.model.collections.GameResourceList;
import app.model.collections.ModifierList;
import app.model.collections.UnitList;

import mvp.MvpView;

import com.dorrefen.bk.model.server.Mission;
import com.dorrefen.bk.util.game.MissionValuesUtils;
import com.dorrefen.bk.util.game.ResourceUtils;
import com.dorrefen.bk.util.game.UnitUtils;

import java.util.List;

class MissionDetailPresenterImpl implements MissionDetailPresenter {
    private MissionDetailView view;

    @Override
    public void loadDetails(GameModel gameModel, Mission mission) {
        if (view != null) {
            // Gives the mission a new ModifierList(0) before the value lists below are built from
            // it.
            mission.setModifiers(new ModifierList(0));
            GameResourceList gameResources = gameModel.resources;
            UnitList unitList = gameModel.units;
            // These max-amount lookups are built once from the model and shared by the builders
            // below. resourceMaxAmounts serves both the resource values and the production values.
            SparseIntArray unitMaxAmounts = UnitUtils.toUnitAmountArray(unitList);
            SparseIntArray resourceMaxAmounts = ResourceUtils.toIconArray(gameResources);
            List resourceValues = MissionValuesUtils.buildResourceValues(mission, null, gameResources, resourceMaxAmounts);
            List unitValues = MissionValuesUtils.unitConsumptionValues(mission, null, unitList, unitMaxAmounts);
            List productionValues = MissionValuesUtils.resourceProductionValues(
                    mission,
                    null,
                    gameResources,
                    resourceMaxAmounts,
                    null
            );
            view.showSections(mission, resourceValues, unitValues, productionValues);
        }
    }

    public void attachView(MissionDetailView view) {
        this.view = view;
    }

    @Override
    public void attachObserver(MvpView observer) {
        // The cast throws if the observer is not a MissionDetailView.
        attachView((MissionDetailView) observer);
    }

    @Override
    public void onDestroyView() {
        view = null;
    }
}
