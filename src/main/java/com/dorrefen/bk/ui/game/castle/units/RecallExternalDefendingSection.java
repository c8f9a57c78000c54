/*
 * Unit-selection section for troops stationed abroad as defenders, differing from its parent only
 * in its header, action title and name. Construction goes through create, which returns null for a
 * group without unit amounts, so callers must skip null results.
 */
package com.dorrefen.bk.ui.game.castle.units;

import android.util.SparseIntArray;

import app.callback2.Action;
import app.callback2.FormattedText;
import app.callback2.ResultCallback;
import app.callback2.TransitVisitor;
import app.support.StringIds;

import com.dorrefen.bk.model.habitat.HabitatUnitGroup;
import com.dorrefen.bk.model.habitat.PublicHabitat;

final class RecallExternalDefendingSection extends UnitSelectionSection {

  public static RecallExternalDefendingSection create(int selectedHabitatId, PublicHabitat habitat, PublicHabitat
      target, HabitatUnitGroup u, SparseIntArray uc, IdCountPair idc, ResultCallback onHabClick, FormattedText unitListener,
                                                      TransitVisitor unitChangeListener, Action doneListener) {
    // An empty group yields null rather than an empty section.
    if (u.getUnitAmounts().size() <= 0)
      return null;

    return new RecallExternalDefendingSection(selectedHabitatId,
        habitat, target, u, uc, idc, onHabClick, unitListener, unitChangeListener, doneListener);
  }

  /**
   * Private, so every instance comes through create and its empty-group check.
   */
  private RecallExternalDefendingSection(int selectedHabitatId, PublicHabitat habitat,
      PublicHabitat target, HabitatUnitGroup u, SparseIntArray uc,
      IdCountPair idc, ResultCallback onHabClick,
      FormattedText unitListener, TransitVisitor unitChangeListener,
      Action doneListener) {
    super(selectedHabitatId,
        habitat, target, u, uc, idc,
        onHabClick,
        unitListener,
        unitChangeListener,
        doneListener);
  }

  @Override
  protected int getActionTitleRes() {
    return StringIds.recallAction;
  }

  @Override
  public int headerResId() {
    return StringIds.externalDefendingHeader;
  }

  @Override
  public String sectionName() {
    return "RecallExternalDefendingUnitsSection";
  }
}
