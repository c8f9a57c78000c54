/*
 * Shows one upgrade level of a building as a section whose cells are chosen once in the
 * constructor from the upgrade's status, its advantages and an optional build queue entry. The
 * list always starts with a header and adds an advantages cell when any advantages exist. It then
 * adds either a costs header and costs for status 2, or a finish-date cell when a queue entry is
 * present. bindCell casts every cell to SeparatedCell, sets a default visibility, lets the
 * matching CellType bind it, and registers the finish-date cell as a timer cell.
 */
package com.dorrefen.bk.ui.main.playerbuilding.upgrades;

import android.content.Context;
import android.util.Pair;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BuildQueueEntry;
import com.dorrefen.bk.ui.main.playerbuilding.PlayerBuildingUpgrades;
import com.dorrefen.bk.ui.viewholder.CellSection;
import com.dorrefen.bk.ui.viewholder.cells.AdvantageValuesCell;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.ui.viewholder.cells.SeparatedCell;
import ui.cells.ResourceCell;
import com.dorrefen.bk.view.BkValuesView;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Section showing one upgrade level of a building with its advantages, followed either by its
 * costs or by the finish date of the queued upgrade.
 */
class PlayerBuildingUpgradeSection extends CellSection {
  /**
   * Must be non-null, since the constructor reads its advantages before any check.
   */
  private final PlayerBuildingUpgrades.Upgrade upgrade;
  /**
   * May be null; in that case no finish-date cell is added, and the advantages cell's second
   * visibility flag is true.
   */
  private final BuildQueueEntry queueEntry;
  /**
   * This section's own copy of the upgrade's advantages, left empty when the upgrade returns null,
   * so buildCells can test isEmpty without a null check.
   */
  private final List<BkValuesView.ValueItem> advantages = new ArrayList<>();
  private final List<CellType> cellTypes = new LinkedList<>();

  PlayerBuildingUpgradeSection(PlayerBuildingUpgrades.Upgrade upgrade, BuildQueueEntry queueEntry) {
    this.upgrade = upgrade;
    this.queueEntry = queueEntry;
    if (upgrade.getAdvantages() != null) {
      advantages.addAll(upgrade.getAdvantages());
    }

    buildCells();
  }

  @Override
  public void bindCell(ICell itemView, int position, Context context) {
    SeparatedCell cell = (SeparatedCell) itemView;
    // Every cell but the last gets true as its first flag; with three cells, positions 0 and 1 get
    // true and position 2 gets false. All constants except COSTS call setContentVisible again in
    // bind, so this value stays in effect only for COSTS cells.
    cell.setContentVisible(position < getCellCount() - 1, true);
    CellType cellType = cellTypes.get(position);

    cellType.bind(itemView, context, this);

    // Only the finish-date cell is registered, since its text depends on whether the finish date
    // is still in the future.
    if (cellType == CellType.UPGRADE_FINISH_DATE) {
      registerTimerCell(position);
    }
  }

  @Override
  public int getCellCount() {
    return cellTypes.size();
  }

  @Override
  public Class<? extends ICell> getCellClassAt(int position) {
    return cellTypes.get(position).getCellClass();
  }

  private void buildCells() {
    cellTypes.add(CellType.HEADER);

    if (!advantages.isEmpty()) {
      cellTypes.add(CellType.ADVANTAGE_VALUES);
    }

    // Costs are listed for status 2, otherwise the finish date of a queued upgrade is shown
    if (2 == upgrade.getStatus()) {
      cellTypes.add(CellType.COSTS_HEADER);
      cellTypes.add(CellType.COSTS);
    } else if (queueEntry != null) {
      // Any other status without a queue entry ends the list here; for status 0 with no advantages
      // and no queue entry, the section holds a single header cell.
      cellTypes.add(CellType.UPGRADE_FINISH_DATE);
    }
  }

  private enum CellType {
    HEADER {
      @SuppressWarnings("ConstantConditions")
      @Override
      protected void bind(ICell itemView, Context context, PlayerBuildingUpgradeSection section) {
        MainCell cell = (MainCell) itemView;
        cell.setHeaderText(context.getString(R.string.level_xd, section.upgrade.level));
        cell.setContentVisible(false, false);

        // Status 0 shows a tick, status 1 the build icon
        int status = section.upgrade.getStatus();
        // Other statuses, such as 2, get neither icon.
        if (status == 0) {
          cell.setRightIcon(R.drawable.green_tick);
        } else if (1 == status) {
          cell.setLeftIcon(R.drawable.build, false);
        }
      }
    },
    ADVANTAGE_VALUES {
      @SuppressWarnings("ConstantConditions")
      @Override
      protected void bind(ICell itemView, Context context, PlayerBuildingUpgradeSection section) {
        AdvantageValuesCell cell = (AdvantageValuesCell) itemView;
        // The advantages list is non-empty here, since this cell is only added when it has
        // entries.
        cell.setAdvantages(new AdvantageValuesCell.AdvantageValues(0, null).withBuilders(section.advantages));
        // The first flag is false only for status 0, and the second is true only without a queue
        // entry; status 2 with no queue entry gives (true, true).
        cell.setContentVisible(section.upgrade.getStatus() != 0, section.queueEntry == null);
      }

      @Override
      protected Class<? extends ICell> getCellClass() {
        return AdvantageValuesCell.class;
      }
    },
    COSTS_HEADER {
      @Override
      protected void bind(ICell itemView, Context context, PlayerBuildingUpgradeSection section) {
        MainCell cell = (MainCell) itemView;
        cell.setHeaderTextRes(R.string.cost);
        cell.setContentVisible(false, false);
      }
    },
    COSTS {
      @Override
      protected void bind(ICell itemView, Context context, PlayerBuildingUpgradeSection section) {
        // A null requirements map leaves the cell empty; otherwise each entry's first value is its
        // text and its second marks whether the amount is sufficient.
        if (section.upgrade.requirements != null) {
          ResourceCell cell = (ResourceCell) itemView;
          for (Map.Entry<Integer, Pair<String, Boolean>> entry : section.upgrade.requirements.entrySet()) {
            int image = entry.getKey();
            Pair<String, Boolean> value = entry.getValue();
            cell.addValue(new BkValuesView.ValueItem()
                .setIcon(image)
                .setText(value.first)
                .setSufficient(value.second)
                .build(context));
          }

          // The duration is added only when present and always after every requirement entry.
          if (section.upgrade.duration != null) {
            cell.addValue(new BkValuesView.ValueItem()
                .setIcon(R.drawable.duration)
                .setText(section.upgrade.duration)
                .build(context));
          }
        }
      }

      @Override
      protected Class<? extends ICell> getCellClass() {
        return ResourceCell.class;
      }
    },
    UPGRADE_FINISH_DATE {
      @Override
      protected void bind(ICell itemView, Context context, PlayerBuildingUpgradeSection section) {
        MainCell cell = (MainCell) itemView;
        // buildCells only adds this cell when a queue entry exists, so this check holds whenever
        // the cell is shown.
        if (section.queueEntry != null) {
          BkDeviceDate finishDate = section.queueEntry.getFinishDate();
          String string;
          // A null or past finish date shows the finished string instead of a remaining time.
          if (finishDate != null && finishDate.isInFuture()) {
            string = context.getString(R.string.level_xd_done_in_xs, section.upgrade.level, finishDate.toRemainingTimeString());
          } else {
            string = context.getString(R.string.finished);
          }

          cell.setTitle(string);
        }
        cell.setContentVisible(false, false);
      }
    };

    /**
     * Default cell class, used by HEADER, COSTS_HEADER and UPGRADE_FINISH_DATE.
     */
    protected Class<? extends ICell> getCellClass() {
      return MainCell.class;
    }

    /**
     * Empty default; each constant overrides it.
     */
    protected void bind(ICell itemView, Context context, PlayerBuildingUpgradeSection section) {

    }
  }
}
