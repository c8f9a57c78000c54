/*
 * Loads units from a GameModel, tracks the selected id and, through ActionCallbackBase, toggles
 * sort order.
 */
package app.units;

import app.callback2.ActionCallbackBase;

import app.model.collections.GameModel;

import app.view.lifecycle.ViewLifecycle;

public interface UnitsSelectionPresenter extends ViewLifecycle, ActionCallbackBase
{
    void loadUnits(GameModel model, int unitId);

    void setSelectedUnit(int unitId);
}
