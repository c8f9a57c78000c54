/*
 * Builds a list section for choosing how many of each available unit to send from one habitat to
 * another. It shows a habitat summary row, one slider row per unit type, a select-all toggle,
 * optional remaining-time and finish-time rows, and an action button. Slider changes and
 * select-all write into selectedCounts and persist them through the preferences callback under the
 * unit group's key; select-all also runs onChanged. The action button gets an action only once
 * some count is above zero, and that action hands the source id, target id and counts to the
 * transit visitor. Subclasses supply only the button title.
 */
package com.dorrefen.bk.ui.game.castle.units;

import android.content.Context;
import android.util.SparseIntArray;

import app.callback2.Action;
import app.callback2.FormattedText;
import app.callback2.ResultCallback;
import app.callback2.TransitVisitor;
import app.errors.BooleanUtils;
import app.errors.DateFormatter;
import time.DurationFormatter;
import app.model.collections.AbstractModelList;
import app.section.Section;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.HabitatUnitGroup;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.viewholder.cells.ButtonsCell;
import com.dorrefen.bk.ui.viewholder.cells.ButtonsCell.ButtonItem;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.common.model.BkDeviceDate;

/**
 * This section provides a view where a units to attack a given habitat can be selected.
 */
abstract class UnitSelectionSection extends Section {
  private final ResourceManager localizer = ResourceManager.getInstance();
  final PublicHabitat targetHabitat;
  /**
   * Available count per unit id, taken from the unit group; it sets each slider's maximum and the
   * select-all target.
   */
  private final SparseIntArray unitCounts;
  private final int itemCount;
  /**
   * Zero means no time rows are shown; itemCount and the row layout depend on this.
   */
  private final long queueTimestamp;
  private final String unitsKey;
  private final Action onChanged;
  /**
   * Icon for the finish-time row; zero keeps the cell's existing image.
   */
  private final int iconRes;
  private final PublicHabitat ownHabitat;
  final TransitVisitor navigator;
  private final FormattedText preferences;
  /**
   * Habitat shown in the summary row and passed to the habitat listener.
   */
  private final PublicHabitat displayHabitat;
  /**
   * Chosen count per unit id; a missing key reads as zero.
   */
  protected SparseIntArray selectedCounts;

  /**
   * @param habitatId  if it equals the id of the target habitat, the own habitat is shown in the
   *                   summary cell, otherwise the target habitat
   * @param habitat    target habitat to attack
   * @param ownHabitat own habitat to send units from
   * @param unitGroup  {@link HabitatUnitGroup} to list available units from
   * @param queueOrderPair timestamp and icon for the time cells, or {@code null} to omit them
   */
  UnitSelectionSection(int habitatId, PublicHabitat habitat,
      PublicHabitat ownHabitat, HabitatUnitGroup unitGroup, SparseIntArray preSelectedUnits,
      IdCountPair queueOrderPair, ResultCallback habitatListener, FormattedText preferences,
      TransitVisitor transitVisitor, Action onChanged) {
    this.targetHabitat = habitat;
    this.ownHabitat = ownHabitat;
    this.unitCounts = unitGroup.getUnitAmounts();
    this.unitsKey = unitGroup.getKey();
    // The pre-selected array is kept by reference, so later selection changes also show in the
    // caller's array.
    this.selectedCounts = preSelectedUnits != null ? preSelectedUnits : new SparseIntArray();
    // The pair carries the queue timestamp as its id and an icon resource as its count.
    this.queueTimestamp = queueOrderPair != null ? queueOrderPair.getId() : 0;
    this.iconRes = queueOrderPair != null ? queueOrderPair.getCount() : 0;
    this.navigator = transitVisitor;
    this.preferences = preferences;
    this.onChanged = onChanged;
    // If the given id equals the target's id, the summary shows the own habitat; otherwise it
    // shows the target.
    this.displayHabitat = habitatId == habitat.getId2() ? ownHabitat : targetHabitat;

    // Calculate the item count.
    this.itemCount = unitCounts.size() + 5 - 2 * BooleanUtils.toInt(queueTimestamp == 0);
    // Only the summary row is selectable, so only that row reaches the habitat listener.
    this.setSelectionListener(sectionItemId -> dispatchHabitat(habitatListener, sectionItemId));
  }

  /**
   * @return the title resource for the action button.
   */
  protected abstract int getActionTitleRes();

  /**
   * An empty unit table counts as all selected, and a unit with zero available matches an unset
   * entry, since get returns 0 for missing keys.
   */
  private boolean allSelected() {
    // If there is an unit which is not selected all, return false.
    for (int index = 0; index < unitCounts.size(); index++) {
      int unitId = unitCounts.keyAt(index);
      int unitCount = unitCounts.valueAt(index);
      boolean isSelected = selectedCounts.get(unitId) == unitCount;
      if (!isSelected) {
        return false;
      }
    }

    return true;
  }

  private void bindSelectAll(ICell cell, Context context) {
    ButtonsCell c = (ButtonsCell) cell;
    // The state is captured at bind time, so a click clears or fills according to what the label
    // showed.
    boolean allSelected = allSelected();
    int message;
    if (allSelected) {
      message = StringIds.deselect_all;
    } else {
      message = StringIds.select_all;
    }
    c.addButton(
        new ButtonItem(context, message).setAction(() -> selectAll(allSelected)));
  }

  private void updateSelectedCount(int id, Integer value) {
    // This only persists the value; onChanged runs through the slider's commit action instead.
    selectedCounts.put(id, value);
    preferences.accept(unitsKey, selectedCounts);
  }

  private void setAllUnits(boolean clear) {
    if (clear) {
      // Clearing removes the entries, so deselected units read as zero through get's default.
      selectedCounts.clear();
    } else {
      for (int index = 0; index < unitCounts.size(); index++) {
        int unitId = unitCounts.keyAt(index);
        int unitCount = unitCounts.valueAt(index);
        selectedCounts.put(unitId, unitCount);
      }
    }
    preferences.accept(unitsKey, selectedCounts);
    // Runs the owner's change action after the selection has been persisted.
    onChanged.call();
  }

  /**
   * @return {@code true} if there are any units selected, {@code false} otherwise.
   */
  boolean hasSelection() {
    // Counts, not ids, are read here; one entry above zero is enough.
    for (int index = 0; index < selectedCounts.size(); index++) {
      int identifier = selectedCounts.valueAt(index);
      if (identifier > 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * Helps to bind the button in case it is actionable.
   */
  protected void bindActionButton(ICell cell, Context context) {
    ButtonsCell c = (ButtonsCell) cell;
    // With nothing selected the button gets a null action.
    c.addButton(new ButtonItem(context, getActionTitleRes()).setAction(
        hasSelection() ? this::sendTroops : null));
  }

  private static final int HABITAT = 0;

  @Override protected boolean isItemSelectable(int sectionItemId) {
    return sectionItemId == HABITAT;
  }

  @Override public void bindCell(ICell cell, int sectionItemId, Context context) {
    // Row ids after the unit rows; these must stay in step with cellClass and itemCount.
    int selectAllId = unitCounts.size() + 1;
    int groupCooldownId = unitCounts.size() + 2;
    int groupCooldownId2 = unitCounts.size() + 3;
    int groupCooldownId3 = unitCounts.size() + 4;
    String formatted = "";
    if (sectionItemId == HABITAT) {
      MainCell c = (MainCell) cell;
      c.setImageRes(this.displayHabitat.getPublicType().res.headerImageRes());
      // Without a context the subtitle stays empty.
      if (context != null) {
        String players = localizer.formatNumberWithSeparator(this.displayHabitat.getPoints());
        formatted = localizer.getFormattedStringFromContext(context, StringIds.points_format,
            players);
      }
      c.setSubtitle(formatted);
      c.setTitle(this.displayHabitat.getDisplayName());
      c.setContentVisible(false, false);
    } else if (sectionItemId == selectAllId) {
      bindSelectAll(cell, context);
    } else if (sectionItemId == groupCooldownId) {
      if (this.queueTimestamp != 0) {
        MainCell c = (MainCell) cell;
        c.setSubtitle(DurationFormatter.format(this.queueTimestamp));
        c.setImageRes(DrawableIds.ic_clock);
        c.setTitleRes(context, StringIds.remaining_time);
        c.setContentVisible(false, false);
      } else {
        // With no timestamp this slot holds the action button, matching the shorter itemCount.
        bindActionButton(cell, context);
      }
    } else if (sectionItemId == groupCooldownId2) {
      // A cell displaying the queue timestamp as a date.
      if (this.queueTimestamp != 0) {
        MainCell c = (MainCell) cell;
        BkDeviceDate deviceTime = BkDeviceDate.fromServerOffset(this.queueTimestamp);

        if (iconRes != 0) {
          c.setImageRes(iconRes);
        }
        if (context != null) {
          formatted = DateFormatter.format(context, deviceTime);
        }
        c.setSubtitle(formatted);
        c.setTitleRes(context, StringIds.finish_time);
        c.setContentVisible(false, false);
      }
    } else if (sectionItemId == groupCooldownId3) {
      // The action button is the last row when a timestamp exists.
      bindActionButton(cell, context);
    } else {
      com.dorrefen.bk.ui.viewholder.cells.ResourceCell c =
          (com.dorrefen.bk.ui.viewholder.cells.ResourceCell) cell;
      AbstractModelList unitList = GameSession2.getInstance().getGameState().units;
      // Unit rows start at id 1, so id 1 maps to the first entry of unitCounts.
      int index = sectionItemId - 1;
      int id = unitCounts.keyAt(index);
      int max = unitCounts.valueAt(index);
      Unit unit = (Unit) unitList.findById(id);

      // Units with none available, or missing from the game's unit list, get no slider setup.
      if (max > 0 && unit != null) {
        c.initializeListeners2();
        c.setRange(0, max);
        // Units that were never selected start at zero.
        c.setValue(selectedCounts.get(id, 0));
        int iconId = unit.getIconRes();
        if (iconId == 0) {
          iconId = DrawableIds.ic_unit_default;
        }
        c.setThumbDrawable(iconId);
        // Each slider move stores and persists its value, and the commit action runs onChanged.
        c.setValueListener(value -> updateSelectedCount(id, (Integer) value));
        c.setCommitAction(onChanged);
      }
      c.setContentVisible(false, false);
    }
  }

  /**
   * Must return the class that bindCell casts to for each row id.
   */
  @Override public Class cellClass(int sectionItemId) {
    int selectAllId = unitCounts.size() + 1;
    int groupCooldownId = unitCounts.size() + 2;
    int groupCooldownId2 = unitCounts.size() + 3;
    int groupCooldownId3 = unitCounts.size() + 4;
    Class mainCellClass = MainCell.class;
    if (sectionItemId == HABITAT) {
      return mainCellClass;
    } else if (sectionItemId == selectAllId || sectionItemId == groupCooldownId3) {
      return ButtonsCell.class;
    } else if (sectionItemId == groupCooldownId2 || sectionItemId == groupCooldownId) {
      // Without a timestamp these ids hold the action button.
      return queueTimestamp == 0 ? ButtonsCell.class : mainCellClass;
    } else {
      return com.dorrefen.bk.ui.viewholder.cells.ResourceCell.class;
    }
  }

  @Override public Object getItem(int sectionItemId) {
    return NO_HEADER;
  }

  private void sendTroops() {
    // Passes the live selectedCounts array itself.
    navigator.accept(ownHabitat.getId2(), targetHabitat.getId2(), selectedCounts);
  }

  @Override public int itemCount2() {
    return itemCount;
  }

  private void selectAll(boolean clear) {
    setAllUnits(clear);
  }

  /**
   * Rows other than the summary are ignored.
   */
  private void dispatchHabitat(ResultCallback habitatListener, int sectionItemId) {
    switch (sectionItemId) {
      case HABITAT: {
        habitatListener.accept(this.displayHabitat);
        break;
      }
      default:
        break;
    }
  }

}
