/*
 * Mass market action, built on MassAction with the fixed value 0. getCount reads
 * massMarketCastleCount from defaultValues, getLimit returns a drawable id, getCapacity returns a
 * string id, and isReady always returns true.
 */
package massaction;

import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.ui.game.castle.massaction.actions.MassAction;

import app.support.DrawableIds;
import app.support.StringIds;

public class MassMarketAction extends MassAction {

  public MassMarketAction(DefaultValues defaultValues, int requiredIgmLevel) {
    super(defaultValues, requiredIgmLevel, 0);
  }

  @Override
  public int getCount() {
    return defaultValues.massMarketCastleCount;
  }

  @Override
  public int getLimit() {
    return DrawableIds.mass_market;
  }

  @Override
  public int getCapacity() {
    return StringIds.mass_market;
  }

  @Override
  public boolean isReady() {
    return true;
  }
}
