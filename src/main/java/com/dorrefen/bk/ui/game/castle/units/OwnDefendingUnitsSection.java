package com.dorrefen.bk.ui.game.castle.units;

import android.content.Context;
import android.util.SparseIntArray;

import app.callback2.Action;
import app.callback2.ResultCallback;
import app.model.collections.AbstractModelList;
import app.section.Section;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.view.BkValuesView;

import ui.cells.ResourceCell;

/**
 * Two rows: a header for the habitat, then its local unit counts.
 */
final class OwnDefendingUnitsSection extends Section {

  private final OwnedHabitat habitat;
  private final SparseIntArray unitCounts;

  private final ResultCallback listener;
  private final ResourceManager numberFormatter = ResourceManager.getInstance();
  private final boolean useThousandSeparator = GameSession2.getInstance().getDefaultValues().featureThousandSeparatorDetailViews;

  /**
   * Creates a new section. If the habitat's unit counts are empty, it will return null.
   *
   * @param habitat         the {@link OwnedHabitat} that is related to this section. A header cell will be created using the name of this habitat.
   * @param headerListener  callback that is called, when the header will be clicked.
   * @param listener        callback to handle action when a unit is clicked.
   * @return a new instance of {@link OwnDefendingUnitsSection} or null, if the unit counts are empty.
   */
  public static OwnDefendingUnitsSection create(OwnedHabitat habitat,
                                        ResultCallback headerListener,
                                        ResultCallback listener) {

    SparseIntArray unitCounts = habitat.getLocalUnitGroups().getUnitCounts();
    // Returns null for a habitat without units, so the caller can leave the section out.
    if (unitCounts.size() > 0) {
      return new OwnDefendingUnitsSection(habitat, unitCounts, headerListener, listener);
    }
    return null;
  }

  private OwnDefendingUnitsSection(OwnedHabitat habitat,
                                   SparseIntArray unitCounts,
                                   ResultCallback headerListener,
                                   ResultCallback listener) {
    this.habitat = habitat;
    this.unitCounts = unitCounts;
    this.listener = listener;
    // Only position 0 forwards the selection, matching isItemSelectable.
    setSelectionListener(y -> onHeaderSelected(headerListener, y));
  }

  @Override
  public void bindCell(ICell cell, int itemPosition, Context context) {
    if (itemPosition == 0) {
      MainCell mainCell = (MainCell) cell;
      mainCell.setImageRes(habitat.getPublicType().res.iconRes());
      mainCell.setTitle(habitat.getDisplayName());
      // Below, the unit items are skipped without a context.
      // No population subtitle: the model holds no habitat population (the server sends none).
    } else {
      ResourceCell resourceCell = (ResourceCell) cell;
      resourceCell.setSelectedPadding(true);
      AbstractModelList<Unit> unitList = GameSession2.getInstance().getGameState().units;

      for (int i = 0; i < unitCounts.size(); i++) {
        int unitId = unitCounts.keyAt(i);
        int unitCount = unitCounts.valueAt(i);

        final Unit unit = unitList.findById(unitId);
        if (unit != null) {
          String text = numberFormatter.formatNumberWithOptions(unitCount, useThousandSeparator);

          BkValuesView.ValueItem valueItem = new BkValuesView.ValueItem().setIcon2(unit.getIconRes()).setText2(text);

          Action action = null;
          // Unit items are clickable only when a listener is given.
          if (listener != null) {
            action = () -> this.onUnitClicked(unit);
          }
          valueItem.setAction(action);

          if (context != null) {
            resourceCell.addItem(valueItem.inflateView(context));
          }
        }
      }
      // itemCount2 is 2 and this branch handles position 1, so the first argument is false.
      resourceCell.setContentVisible(itemPosition < itemCount2() - 1, true);
    }
  }

  private void onUnitClicked(Unit unit) {
    listener.accept(unit);
  }

  private void onHeaderSelected(ResultCallback headerListener, int position) {
    if (position == 0) {
      headerListener.accept(habitat);
    }
  }

  @Override
  protected boolean isItemSelectable(int position) {
    return position == 0;
  }

  @Override
  public Object getItem(int position) {
    if (position == 0) {
      return habitat;
    } else {
      return unitCounts;
    }
  }

  @Override
  protected int headerResId() {
    return StringIds.ownDefendingUnitsTitle;
  }

  @Override
  public int itemCount2() {
    // Always two rows, since create never builds a section without units.
    return 2;
  }

  @Override
  public Class cellClass(int viewType) {
    switch (viewType) {
      case 0: return MainCell.class;
      default: {
        return ResourceCell.class;
      }
    }
  }

  @Override
  public String sectionName() {
    return "OwnDefendingUnitsSection";
  }
}
