package app.upgrade2;

import android.content.Context;

import app.model.collections.BuildingList;
import app.model.collections.GameModel;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.util.game.HabitatUtils;

/**
 * Drives the select building type screen and sends its result back through SelectBuildingTypeView.
 */
interface SelectBuildingTypePresenter extends ViewLifecycle {

  /**
   * Tells the presenter that a habitat type has been selected.
   */
  void selectHabitatType(PublicHabitat.Type.PublicType type);

  /**
   * Tells the presenter that a building of the given ID was selected.
   */
  void onBuildingIdSelected(int buildingId);

  /**
   * Tells the presenter that the back button was pressed.
   */
  void onBack();

  /**
   * defaultHabitatId and selectedBuildingId may be -1 when nothing was read or picked.
   */
  void upgradeBuilding(Context context, Session session, GameModel model,
      BuildingList buildings, HabitatUtils.HabitatTypeFlags habitatTypes, int defaultHabitatId,
      int selectedBuildingId);
}
