/*
 * Produces an Action from whether the user is in the region.
 */
package alliance;

import app.callback2.Action;

public interface RegionBuildingDisplay {
  Action createAction(final boolean userInRegion);
}
