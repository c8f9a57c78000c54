/*
 * Mass mission action, built on MassAction with the fixed value 2. getCount reads
 * massMissionCastleCount from defaultValues, getLimit returns a drawable id, getCapacity returns a
 * string id, and isReady always returns true.
 */
package massaction;

import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.ui.game.castle.massaction.actions.MassAction;

import app.support.DrawableIds;
import app.support.StringIds;

public class MassMissionAction extends MassAction {

  public MassMissionAction(DefaultValues defaultValues, int requiredIgmLevel) {
    super(defaultValues, requiredIgmLevel, 2);
  }

  @Override
  public int getCount() {
    return defaultValues.massMissionCastleCount;
  }

  @Override
  public int getLimit() {
    return DrawableIds.mass_mission;
  }

  @Override
  public int getCapacity() {
    return StringIds.mass_mission;
  }

  @Override
  public boolean isReady() {
    return true;
  }
}
