/*
 * Presenter contract for sending spies: setTarget supplies the source habitat, the target, a start
 * and end date and a result callback, and setSpyCount passes the chosen number of spies.
 */
package app.spy;

import app.callback2.ResultCallback;
import app.combat.TransitPresenterContract;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.common.model.BkDeviceDate;

public interface SendSpyContract extends TransitPresenterContract {
  void setTarget(
      OwnedHabitat habitatModel,
      PublicHabitat target,
      BkDeviceDate startDate,
      BkDeviceDate endDate,
      ResultCallback callback);

  void setSpyCount(int spyCount);
}
