/*
 * Mass restock action, built on MassAction with the fixed value 10. getCount reads
 * massRestockCastleCount from defaultValues, getLimit returns the restock drawable id, getCapacity
 * returns a string id, and isReady asks isRestockingResourcesEnabled().
 */
package massaction;

import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.ui.game.castle.massaction.actions.MassAction;

import app.support.DrawableIds;
import app.support.StringIds;

public class MassRestockAction extends MassAction {

  public MassRestockAction(DefaultValues defaultValues, int requiredIgmLevel) {
    super(defaultValues, requiredIgmLevel, 10);
  }

  @Override
  public int getCount() {
    return defaultValues.massRestockCastleCount;
  }

  @Override
  public int getLimit() {
    return DrawableIds.restock;
  }

  @Override
  public int getCapacity() {
    return StringIds.restock_resources;
  }

  @Override
  public boolean isReady() {
    return defaultValues.isRestockingResourcesEnabled();
  }
}
