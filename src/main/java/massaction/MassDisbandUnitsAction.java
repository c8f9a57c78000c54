/*
 * Mass unit disbanding action, built on MassAction with the fixed value 4. getCount reads
 * massDisbandUnitsCastleCount from defaultValues, getLimit returns a drawable id, getCapacity
 * returns a string id, and isReady follows the featureMassDisbandUnits flag.
 */
package massaction;

import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.ui.game.castle.massaction.actions.MassAction;

import app.support.DrawableIds;
import app.support.StringIds;

public class MassDisbandUnitsAction extends MassAction {

  public MassDisbandUnitsAction(DefaultValues defaultValues, int requiredIgmLevel) {
    super(defaultValues, requiredIgmLevel, 4);
  }

  @Override
  public int getCount() {
    return defaultValues.massDisbandUnitsCastleCount;
  }

  @Override
  public int getLimit() {
    return DrawableIds.mass_disband_units;
  }

  @Override
  public int getCapacity() {
    return StringIds.mass_disband_units;
  }

  @Override
  public boolean isReady() {
    return defaultValues.featureMassDisbandUnits;
  }
}
