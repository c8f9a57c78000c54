/*
 * Mass buff action, built on MassAction with the fixed value 8. getCount reads massBuffCastleCount
 * from the inherited defaultValues, getLimit returns a drawable id, getCapacity returns a string
 * id, and isReady follows the activationOfBuffs flag.
 */
package massaction;

import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.ui.game.castle.massaction.actions.MassAction;

import app.support.DrawableIds;
import app.support.StringIds;

public class MassBuffAction extends MassAction {

  public MassBuffAction(DefaultValues defaultValues, int requiredIgmLevel) {
    super(defaultValues, requiredIgmLevel, 8);
  }

  @Override
  public int getCount() {
    return defaultValues.massBuffCastleCount;
  }

  @Override
  public int getLimit() {
    return DrawableIds.mass_buff;
  }

  @Override
  public int getCapacity() {
    return StringIds.mass_buff;
  }

  @Override
  public boolean isReady() {
    return defaultValues.activationOfBuffs;
  }
}
