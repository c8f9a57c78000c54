/*
 * Declares the calls the building-type picker's presenter makes on its screen: show the chosen
 * habitat type, fill the building lists with one entry marked, and return the final choice.
 */
package app.upgrade2;

import mvp.DialogView;

import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.main.background.BackgroundView;

import java.util.List;

interface SelectBuildingTypeView extends BackgroundView, DialogView {

  void returnSelection(int habitatType, int buildingId);

  void showHabitatType(PublicHabitat.Type.PublicType type);

  void showBuildingSections(
      int selectedBuildingId,
      List buildings,
      List upgradeableBuildings
  );
}
