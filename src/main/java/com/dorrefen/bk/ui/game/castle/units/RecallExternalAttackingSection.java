/*
 * Builds a unit-selection section for a group of troops sent out to attack, adding one extra row
 * after the inherited rows to show the source habitat's next battle date. The static create method
 * returns null when the group has no unit amounts, so callers must check before adding it. The
 * single action button recalls only while something is selected. Pressing it hands both habitat
 * ids and the selected counts to the inherited navigator callback.
 */
package com.dorrefen.bk.ui.game.castle.units;

import android.content.Context;
import android.util.SparseIntArray;

import app.callback2.Action;
import app.callback2.FormattedText;
import app.callback2.ResultCallback;
import app.callback2.TransitVisitor;
import app.errors.DateFormatter;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.habitat.HabitatUnitGroup;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.viewholder.cells.ButtonsCell;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.LinkedList;
import java.util.List;

final class RecallExternalAttackingSection extends UnitSelectionSection {

  /**
   * Taken from the unit group rather than from the habitat argument; its next battle date feeds
   * the extra row.
   */
  private final PublicHabitat sourceHabitat;
  /**
   * Cached id of the target passed to the constructor; it is the first argument of every recall
   * call.
   */
  private final int targetHabitatId;

  private RecallExternalAttackingSection(int selectedHabitatId, PublicHabitat habitat,
      PublicHabitat target, HabitatUnitGroup aUnits, SparseIntArray unitCounts,
      IdCountPair idCount, ResultCallback onHabClick,
      FormattedText unitListener, TransitVisitor unitChangeListener,
      Action doneListener) {
    super(selectedHabitatId,
        habitat, target, aUnits, unitCounts, idCount,
        onHabClick,
        unitListener,
        unitChangeListener,
        doneListener);
    this.sourceHabitat = aUnits.getSourceHabitat();
    this.targetHabitatId = target.getId2();
  }

  @Override
  protected void bindActionButton(ICell cell, Context c) {
    // Without a context no button can be built, so the cell is left as it was.
    if (c != null) {
      ButtonsCell.ButtonItem[] actions;
      final int habId = targetHabitat.getId2();
      ButtonsCell buttonsCell = (ButtonsCell) cell;

      List<ButtonsCell.ButtonItem> buttons = new LinkedList<>();
      ButtonsCell.ButtonItem action1 = new ButtonsCell.ButtonItem(c, getActionTitleRes());
      // When nothing is selected the button gets a null action; otherwise the lambda captures the
      // target id at bind time.
      action1.setAction(hasSelection() ? () -> recallUnits(habId) : null);

      buttons.add(action1);
      actions = buttons.toArray(new ButtonsCell.ButtonItem[0]);
      buttonsCell.setButtons(actions);
      buttonsCell.setContentVisible(true, false);
    }
  }

  @Override
  public void bindCell(ICell cell, int row, Context c) {
    // The extra row's index equals the parent's row count. For example, if the parent has rows 0
    // to 3, the date row is row 4.
    if (row == super.itemCount2()) {
      // With no next battle date the extra row is left unbound.
      if (sourceHabitat.getNextBattleDate() != null) {
        MainCell mainCell = (MainCell) cell;
        // If the context is missing, the subtitle falls back to an empty string.
        mainCell.setSubtitleMulti(c != null 
        		? ResourceManager.getInstance()
        				.getFormattedStringFromContext(c, StringIds.nextBattleFormat,
        						DateFormatter.formatDate(c, sourceHabitat.getNextBattleDate())) : "");
        mainCell.setContentVisible(false, false);
      }
    } else {
      super.bindCell(cell, row, c);
    }
  }

  public static RecallExternalAttackingSection create(int selectedHabitatId, PublicHabitat habitat, PublicHabitat
      target, HabitatUnitGroup aUnits, SparseIntArray unitCounts, IdCountPair idCount, ResultCallback onHabClick, FormattedText unitListener,
                                                     TransitVisitor unitChangeListener, Action doneListener) {
    // Groups with no unit amounts produce no section, and callers get null.
    if (aUnits.getUnitAmounts().size() <= 0)
      return null;

    return new RecallExternalAttackingSection(selectedHabitatId, habitat, target, aUnits, unitCounts, idCount, onHabClick, unitListener, unitChangeListener, doneListener);
  }

  private void recallUnits(int habitatId) {
    navigator.accept(targetHabitatId, habitatId, selectedCounts);
  }

  @Override
  protected int getActionTitleRes() {
    return StringIds.recallAction;
  }

  @Override
  public int headerResId() {
    return StringIds.externalAttackingHeader;
  }

  @Override
  public int itemCount2() {
    // One more than the parent, to make room for the trailing battle-date row.
    return super.itemCount2() + 1;
  }

  @Override
  public Class cellClass(int row) {
    Class cellClass;
    // Must use the same index test as bindCell so that the date row gets a MainCell.
    if (row == super.itemCount2()) {
      cellClass = MainCell.class;
    } else {
      cellClass = super.cellClass(row);
    }
    return cellClass;
  }

  @Override
  public String sectionName() {
    return "RecallExternalAttackingUnitsSection";
  }
}
