/*
 * Mass call back action, built on MassAction with the fixed value 5. getCount reads
 * massCallBackCount, a plain count rather than a castle count, from defaultValues. getLimit
 * returns a drawable id, getCapacity returns a string id, and isReady follows featureMassCallBack.
 */
package massaction;

import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.ui.game.castle.massaction.actions.MassAction;

import app.support.DrawableIds;
import app.support.StringIds;

public class MassCallBackAction extends MassAction {

  public MassCallBackAction(DefaultValues defaultValues, int requiredIgmLevel) {
    super(defaultValues, requiredIgmLevel, 5);
  }

  @Override
  public int getCount() {
    return defaultValues.massCallBackCount;
  }

  @Override
  public int getLimit() {
    return DrawableIds.mass_call_back;
  }

  @Override
  public int getCapacity() {
    return StringIds.mass_call_back;
  }

  @Override
  public boolean isReady() {
    return defaultValues.featureMassCallBack;
  }
}
