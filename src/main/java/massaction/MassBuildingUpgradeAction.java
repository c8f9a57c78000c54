/*
 * Mass building upgrade action, built on MassAction with the fixed value 6. getCount reads
 * massBuildingUpgradeCastleCount from defaultValues, getLimit returns a drawable id, getCapacity
 * returns a string id, and isReady always returns true, with no feature flag.
 */
package massaction;

import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.ui.game.castle.massaction.actions.MassAction;

import app.support.DrawableIds;
import app.support.StringIds;

public class MassBuildingUpgradeAction extends MassAction {

  public MassBuildingUpgradeAction(DefaultValues defaultValues, int requiredIgmLevel) {
    super(defaultValues, requiredIgmLevel, 6);
  }

  @Override
  public int getCount() {
    return defaultValues.massBuildingUpgradeCastleCount;
  }

  @Override
  public int getLimit() {
    return DrawableIds.mass_building_upgrade;
  }

  @Override
  public int getCapacity() {
    return StringIds.mass_building_upgrade;
  }

  @Override
  public boolean isReady() {
    return true;
  }

}
