package sendsupport;

import android.util.SparseIntArray;

import app.callback2.ResultCallback;
import app.combat.TransitPresenterContract;
import app.model.collections.GameModel;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.common.model.BkDeviceDate;

/**
 * Presenter contract for sending defense support. initialize loads the habitats, transit and
 * stored percent that the setters then work on.
 */
public interface SupportView extends TransitPresenterContract {

  /**
   * Initializes the presenter with all required fields
   *
   * @param ownHabitatId refers to the habitat where the units currently are members of
   * @param habitatId refers to the habitat that is being supported
   * @param transitId refers to the current transit of the units
   */
  void initialize(
      GameModel settings,
      DefaultValues defaults,
      Session session,
      PreferenceStore storage,
      int ownHabitatId,
      int habitatId,
      String transitId,
      BkDeviceDate startTime,
      BkDeviceDate currentTime,
      ResultCallback transitCallback);

  /**
   * Percent used to split units for defense. In the presenter, 0 means no percent has been chosen
   * yet.
   */
  void setSupportPercent(int value);

  void setSelectedUnits(SparseIntArray selectedUnits);
}
