/*
 * Lays out a list section whose row 0 shows one building's image and name, with the buildings
 * title of its habitat type as the subtitle. The base section binds the remaining rows, shifted
 * down by one. Tapping the summary runs the action passed in.
 */
package app.upgrade2;

import android.content.Context;

import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.List;
import java.util.Set;

import app.callback2.Action;
import app.callback2.FormattedText;
import massaction2.BaseCellSection;

/**
 * Section of habitats for a mass building upgrade, headed by a summary row for the selected
 * building.
 */
class UpgradeBuildingSummarySection extends BaseCellSection {

  private final Building building;

  /** The buildings title of each habitat type: the summary names the type the building belongs to. */
  private final int castleTextRes = PublicHabitat.Type.PublicType.CASTLE.res.buildingsTitleRes();
  private final int fortressTextRes = PublicHabitat.Type.PublicType.FORTRESS.res.buildingsTitleRes();
  private final int cityTextRes = PublicHabitat.Type.PublicType.CITY.res.buildingsTitleRes();
  private final int metropolisTextRes = PublicHabitat.Type.PublicType.METROPOLIS.res.buildingsTitleRes();

  UpgradeBuildingSummarySection(
      List publicTypes,
      Set affordable,
      Set unaffordable,
      Building building,
      FormattedText sectionName,
      Action selectBuildingAction) {
    super(publicTypes, affordable, unaffordable, sectionName);
    this.building = building;
    // Base row positions start at 1 because row 0 is the summary row this class adds.
    firstRowPosition = 1;
    secondRowPosition = 2;
    thirdRowPosition = 3;
    fourthRowPosition = 4;
    // The tapped position is ignored, so any selection runs selectBuildingAction.
    super.setSelectionListener(position -> runAction(selectBuildingAction, position));
    // Rows are built only after the positions above are set.
    super.initRows();
  }

  /** Whether the building is one of the given habitat type's buildings (its habitatType). */
  private boolean isType(PublicHabitat.Type.PublicType type) {
    return PublicHabitat.Type.fromId(building.habitatType).publicType == type;
  }

  private static void runAction(Action action, int index) {
    action.call();
  }

  @Override
  public void bindCell(ICell cell, int position, Context ctx) {
    // Row 0 is bound here, and every other position goes to the base class.
    if (position == 0) {
      MainCell summaryCell = (MainCell) cell;
      summaryCell.setImageRes(building.getResolvedValue());
      summaryCell.setTitle(building.getName(ctx));
      int placeholderMessage;
      // Any type other than castle, fortress or city gets the metropolis title.
      if (isType(PublicHabitat.Type.PublicType.CASTLE)) {
        placeholderMessage = castleTextRes;
      } else if (isType(PublicHabitat.Type.PublicType.FORTRESS)) {
        placeholderMessage = fortressTextRes;
      } else if (isType(PublicHabitat.Type.PublicType.CITY)) {
        placeholderMessage = cityTextRes;
      } else {
        placeholderMessage = metropolisTextRes;
      }

      summaryCell.setSubtitleRes(ctx, placeholderMessage);
      // The second flag is false in read-only mode.
      summaryCell.setContentVisible(isRowVisible(position), !readOnly);
    } else {
      super.bindCell(cell, position, ctx);
    }
  }

  @Override
  public int itemCount2() {
    return super.itemCount2() + 1; // Summary Row
  }

  @Override
  protected boolean isItemSelectable(final int rowIndex) {
    // Of all rows, only the summary row is selectable.
    return rowIndex == 0;
  }

  @Override
  protected Class getCellClass(final int viewType) {
    // Every row, the summary included, uses MainCell, which the cast in bindCell relies on.
    return MainCell.class;
  }

  @Override
  public String sectionName() {
    return "UpgradeBuildingSummarySection";
  }

}
