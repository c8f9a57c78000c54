/*
 * Supplies a premium finish dialog: dialog arguments, a FinishRequester, the unit range, two
 * result callbacks, an action and names. setRange sets the bounds and two success actions.
 */
package app.upgrade;

import app.callback2.Action;
import app.callback2.ResultCallback;

import dialog.DialogArgs;

public interface PremiumFinishFactory {

  DialogArgs getResources();

  FinishRequester getHabitatSet();

  int getMaxUnits();

  int getMinUnits();

  ResultCallback getOwner();

  ResultCallback getCurrentAlliance();

  Action getLocation();

  String[] getNames();

  void setRange(int min, int max, Action premiumSuccess, Action casualSuccess);

  abstract class Factory {
    public static Action create(PremiumFinishFactory info) {
      return null;
    }
  }
}
