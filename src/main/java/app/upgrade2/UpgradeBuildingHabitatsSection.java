/*
 * Builds the habitat list section of the mass-upgrade screen on top of HabitatSection. Every row
 * gets an UpgradeBuildingHabitatsCell, and each bound cell shows the section's building icon. The
 * constructor is private, so create is the way in, and create returns null for an empty habitat
 * list.
 */
package app.upgrade2;

import android.content.Context;
import android.util.SparseArray;

import com.dorrefen.bk.ui.viewholder.cells.ICell;

import java.util.List;
import java.util.Set;

import app.callback2.FormattedText;
import massaction2.HabitatSection;

final class UpgradeBuildingHabitatsSection extends HabitatSection {

  private final int buildingIcon;

  private UpgradeBuildingHabitatsSection(
      List habitats, Set<Integer> selectedHabitats, int buildingIcon,
      SparseArray costModifiers, FormattedText action) {
    super(habitats, selectedHabitats, costModifiers, null, action);
    this.buildingIcon = buildingIcon;
  }

  @Override
  public void bindCell(
      ICell cell,
      int position,
      Context context
  ) {
    // The base binding runs first. The cell's own values are added only when a context is present,
    // so a null context leaves just the base content.
    super.bindCell(cell, position, context);

    UpgradeBuildingHabitatsCell c = (UpgradeBuildingHabitatsCell) cell;
    if (context != null) {
      c.bind(context, buildingIcon);
    }
  }

  public static UpgradeBuildingHabitatsSection create(
      List habitats, Set<Integer> selectedHabitats, int buildingIcon,
      SparseArray costModifiers, FormattedText action) {

    return habitats.isEmpty()
        ? null
        : new UpgradeBuildingHabitatsSection(
            habitats,
            selectedHabitats,
            buildingIcon,
            costModifiers,
            action
        );
  }

  /**
   * Every position uses the same cell class, which is what lets bindCell cast the cell without a
   * check.
   */
  @Override
  public Class cellClass(int position) {
    return UpgradeBuildingHabitatsCell.class;
  }

  @Override
  public String sectionName() {
    return UpgradeBuildingHabitatsSection.class.getSimpleName();
  }
}
