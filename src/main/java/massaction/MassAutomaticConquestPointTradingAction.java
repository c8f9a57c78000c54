/*
 * Mass action for automatic conquest point trading, built on MassAction with the fixed value 9.
 * getCount reads its castle count from the inherited defaultValues, getLimit returns a drawable
 * id, getCapacity returns a string id, and isReady follows the
 * featureMassAutomaticConquestPointTrading flag.
 */
package massaction;

import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.ui.game.castle.massaction.actions.MassAction;

import app.support.DrawableIds;
import app.support.StringIds;

public class MassAutomaticConquestPointTradingAction extends MassAction {

  public MassAutomaticConquestPointTradingAction(DefaultValues defaultValues, int requiredIgmLevel) {
    super(defaultValues, requiredIgmLevel, 9);
  }

  @Override
  public int getCount() {
    return defaultValues.massAutomaticConquestPointTradingCastleCount;
  }

  @Override
  public int getLimit() {
    return DrawableIds.mass_conquest_point_trading;
  }

  @Override
  public int getCapacity() {
    return StringIds.mass_conquest_point_trading;
  }

  @Override
  public boolean isReady() {
    return defaultValues.featureMassAutomaticConquestPointTrading;
  }
}
