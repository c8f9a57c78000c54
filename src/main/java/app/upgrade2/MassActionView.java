/*
 * Declares the calls the mass-upgrade presenter makes on its screen: confirmation prompts that
 * each carry a level and an action to run, a building-change notice, a refresh of the listed
 * sections, and opening the building-type picker.
 */
package app.upgrade2;

import android.util.SparseArray;

import app.callback2.Action;

import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.util.game.HabitatUtils;

import java.util.List;
import java.util.Set;

interface MassActionView extends massaction2.MassActionView {

  void onDowngradeRequested(int level, Action gotoResult);

  void onUpgradeRequested(int level, Action gotoResult);

  void onBuildingChanged(int buildingId);

  void onDismissRequested(int level, Action changeAction);

  void onDemolishRequested(int level, Action gotoResult);

  void updateSections(List habitats, Set<Integer> habitatsInQueue,
      Building availableBuildings, SparseArray costModifiers,
      Set modifierDescriptions);

  void openSelectBuildingType(int habitatTypeId, int buildingId, HabitatUtils.HabitatTypeFlags availableTypes);
}
