/*
 * Shows the cost of one building upgrade as a titled section of two cells: the building name with
 * the target level, then a resource cell listing each requirement followed by the duration. create
 * returns null unless the upgrade and its building exist. The constructor wires a click on any
 * cell to the supplied value source and then builds the cell list. bindCell and getCellClassAt
 * index that list by position and delegate to the matching CellType constant.
 */
package com.dorrefen.bk.ui.main.playerbuilding;

import android.content.Context;
import android.util.Pair;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.server.GlobalBuilding;
import com.dorrefen.bk.ui.viewholder.CellSection;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import ui.cells.ResourceCell;
import com.dorrefen.bk.view.BkValuesView;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Displays all costs associated with the upgrade
 */
public final class PlayerBuildingUpgradeRequirementSection extends CellSection {
  /**
   * Taken from the upgrade in the constructor; create guarantees it is non-null.
   */
  private final GlobalBuilding building;
  private final PlayerBuildingUpgrades.Upgrade upgrade;
  /**
   * Positions index this list, which buildCells fills with TITLE then REQUIREMENTS.
   */
  private final List<CellType> cellTypes = new LinkedList<>();

  private PlayerBuildingUpgradeRequirementSection(PlayerBuildingUpgrades.Upgrade upgrade, com.dorrefen.bk.callbacks.actions.ValueSource valueSource) {
    this.building = upgrade.building;
    this.upgrade = upgrade;
    // A click on any cell notifies the value source
    setOnCellClickListener(position -> valueSource.call());

    buildCells();
  }

  /**
   * Creates the section for the given upgrade.
   *
   * @param upgrade upgrade
   * @return section, or null if the upgrade or its building is missing.
   */
  public static PlayerBuildingUpgradeRequirementSection create(PlayerBuildingUpgrades.Upgrade upgrade, com.dorrefen.bk.callbacks.actions.ValueSource valueSource) {
    PlayerBuildingUpgradeRequirementSection section = null;
    if (upgrade != null && upgrade.building != null) {
      section = new PlayerBuildingUpgradeRequirementSection(upgrade, valueSource);
    }

    return section;
  }

  @Override
  public int getCellCount() {
    return cellTypes.size();
  }

  @Override
  public void bindCell(ICell itemView, int position, Context context) {
    // An out-of-range position throws IndexOutOfBoundsException from LinkedList.get.
    CellType cellType = cellTypes.get(position);
    cellType.bind(itemView, context, this);
  }

  @Override
  protected int getTitleResId() {
    return R.string.cost;
  }

  @Override
  public Class<? extends ICell> getCellClassAt(int position) {
    return cellTypes.get(position).getCellClass();
  }

  private enum CellType {
    TITLE {
      @Override
      protected void bind(ICell itemView, Context context, PlayerBuildingUpgradeRequirementSection section) {
        MainCell cell = (MainCell) itemView;
        cell.setTitle(section.building.getName());
        // The level_xd string is filled with the upgrade's level number.
        cell.setSubtitle(context.getString(R.string.level_xd, section.upgrade.level));
      }
    },
    REQUIREMENTS {
      @Override
      protected void bind(ICell itemView, Context context, PlayerBuildingUpgradeRequirementSection section) {
        ResourceCell cell = (ResourceCell) itemView;

        // The requirements map is read without a null check, so the upgrade must carry one; each
        // entry yields an icon key, a display text and a flag marking whether the amount is
        // sufficient.
        for (Map.Entry<Integer, Pair<String, Boolean>> entry : section.upgrade.requirements.entrySet()) {
          int image = entry.getKey();
          Pair<String, Boolean> value = entry.getValue();
          cell.addValue(new BkValuesView.ValueItem()
              .setIcon(image)
              .setText(value.first)
              .setSufficient(value.second)
              .build(context));
        }

        // The duration is appended after all requirements, so it is always the last value in the
        // cell.
        cell.addValue(new BkValuesView.ValueItem()
            .setIcon(R.drawable.duration)
            .setText(section.upgrade.duration)
            .build(context));
        cell.setSeparators(false, true);
      }

      @Override
      protected Class<? extends ICell> getCellClass() {
        return ResourceCell.class;
      }
    };

    /**
     * Default cell class, used by TITLE; REQUIREMENTS overrides it with ResourceCell.
     */
    protected Class<? extends ICell> getCellClass() {
      return MainCell.class;
    }

    protected abstract void bind(ICell itemView, Context context, PlayerBuildingUpgradeRequirementSection section);
  }

  private void buildCells() {
    // Clearing first keeps the list at exactly two entries even if this is called again.
    cellTypes.clear();
    cellTypes.add(CellType.TITLE);
    cellTypes.add(CellType.REQUIREMENTS);
  }
}
