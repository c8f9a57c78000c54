/*
 * Mass recruitment action, built on MassAction with the fixed value 3. getCount reads
 * massRecruitmentCastleCount, getLimit returns the recruit drawable id, getCapacity returns the
 * units string id, and isReady always returns true.
 */
package massaction;

import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.ui.game.castle.massaction.actions.MassAction;

import app.support.DrawableIds;
import app.support.StringIds;

public class MassRecruitmentAction extends MassAction {

  public MassRecruitmentAction(DefaultValues defaultValues, int requiredIgmLevel) {
    super(defaultValues, requiredIgmLevel, 3);
  }

  @Override
  public int getCount() {
    return defaultValues.massRecruitmentCastleCount;
  }

  @Override
  public int getLimit() {
    return DrawableIds.recruit;
  }

  @Override
  public int getCapacity() {
    return StringIds.units;
  }

  @Override
  public boolean isReady() {
    return true;
  }
}
