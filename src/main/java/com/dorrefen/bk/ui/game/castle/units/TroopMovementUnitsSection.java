package com.dorrefen.bk.ui.game.castle.units;

import android.content.Context;
import android.util.SparseIntArray;

import app.callback2.Action;
import app.errors.BooleanUtils;
import app.model.collections.AbstractModelList;
import app.section.Section;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.habitat.AbstractUpgradeableModelObject;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.viewholder.cells.ButtonsCell;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.view.BkValuesView;

import ui.cells.ResourceCell;

/**
 * Section that lists the units of a troop movement.
 */
final class TroopMovementUnitsSection extends Section {
  private final boolean selectable;
  private final boolean readOnly;
  private final Action action;
  private final SparseIntArray unitCounts;
  private final int unitId;
  private final int titleRes;
  /**
   * Set only for incoming attacks whose attacker habitat belongs to a Player2. Exact unit counts
   * are then hidden.
   */
  private final boolean isIncomingAttack;

  private final ResourceManager numberFormatter = ResourceManager.getInstance();
  private final boolean thousandSeparator;

  /**
   * Stays 0 when no habitat is given.
   */
  private int count = 0;

  /**
   * Create a new section for the provided movement
   *
   * @param movement      the movement to display
   * @param habitat       the habitat the movement is shown for, may be null
   * @param selectable    whether a second row is shown below the units
   * @param showUnitImage whether the second row is a text row instead of a button
   * @param action        callback of the button shown for incoming attacks
   */
  private TroopMovementUnitsSection(Transit movement, PublicHabitat habitat, boolean selectable, boolean showUnitImage, Action action) {
    thousandSeparator = GameSession2.getInstance().getDefaultValues().featureThousandSeparatorDetailViews;
    this.unitCounts = movement.getUnitCounts();
    this.unitId = movement.getSlowestUnitId();
    this.selectable = selectable;
    // readOnly holds the showUnitImage flag. True makes the second row a text row (MainCell)
    // instead of a button row.
    this.readOnly = showUnitImage;
    this.action = action;

    final Player owner;
    PublicHabitat attackerHabitat = movement.getAttackerHabitat();
    if (attackerHabitat != null) {
      owner = attackerHabitat.getCurrentPlayer();
    } else {
      owner = null;
    }

    // The check needs both conditions: the movement type must be INCOMING_ATTACK and the owner
    // must be a Player2. A null owner never counts as an incoming attack.
    isIncomingAttack = Transit.MovementType.INCOMING_ATTACK.equals(movement
        .getMovementType())
        && owner instanceof Player2;

    titleRes = isIncomingAttack ? StringIds.incomingAttackTitle
        : StringIds.troopMovementTitle;
    if (habitat != null) {
      count = movement.getTransitIcon(habitat.getPublicType(), habitat.getId2());
    }
  }

  /**
   * Create a new section for the provided movement if it contains any units
   *
   * @param movement      the movement to display
   * @param habitat       the habitat the movement is shown for, may be null
   * @param selectable    whether a second row is shown below the units
   * @param showUnitImage whether the second row is a text row instead of a button
   * @param action        callback of the button shown for incoming attacks
   * @return a new section instance or null if the movement contains no units
   */
  public static TroopMovementUnitsSection create(Transit movement, PublicHabitat habitat, boolean selectable, boolean showUnitImage, Action action) {
    // A movement is skipped only when it has no unit counts and also no slowest unit (-1).
    if ((movement.getUnitCounts() == null || movement.getUnitCounts().size() <= 0)
        && movement.getSlowestUnitId() == -1) {
      return null;
    }

    return new TroopMovementUnitsSection(movement, habitat, selectable, showUnitImage,
        action);
  }

  @Override
  public void bindCell(ICell cell, int itemPosition, Context context) {
    switch (itemPosition) {
    case 0:
      ResourceCell resourceCell = (ResourceCell)cell;
      resourceCell.setContentVisible(readOnly, false);
      resourceCell.addItem(new BkValuesView.ValueItem().setIcon2(count).inflateView(context));

      AbstractModelList<Unit> models = GameSession2.getInstance().getGameState().units;
      if (isIncomingAttack) {
        // For incoming attacks only the slowest unit's icon is shown, with "?" in place of an
        // amount.
        Unit unit = models.findById(unitId);
        if (unit != null) {
          resourceCell.addItem(new BkValuesView.ValueItem().setIcon2(
                  unit.getIconRes()).setText2("?").inflateView(context));
        }
      } else {
        if (unitCounts != null) {
          for (int i = 0; i < unitCounts.size(); i++) {
            // Unit ids that are unknown to the game state are skipped.
            Unit unit = models.findById(unitCounts.keyAt(i));
            if (unit != null) {
              int amount = unitCounts.valueAt(i);
              String text = numberFormatter.formatNumberWithOptions(amount,
                      thousandSeparator);
              resourceCell.addItem(new BkValuesView.ValueItem().setIcon2(
                      unit.getIconRes()).setText2(text).inflateView(context));
            }
          }
        }
      }
      break;
    case 1:
      // readOnly takes precedence. If neither flag is set, row 1 stays unbound.
      if (readOnly) {
        MainCell mainCell = (MainCell)cell;
        mainCell.setSubtitleRes(context, StringIds.readOnlyMovementText);
        mainCell.setContentVisible(false, false);
      } else if (isIncomingAttack) {
        ButtonsCell buttonsCell = (ButtonsCell)cell;
        buttonsCell.addButton(new ButtonsCell.ButtonItem(
                context, StringIds.incomingAttackButton).setAction(action));
      }
      break;
    default:
      // Only positions 0 and 1 exist, because itemCount2 never returns more than 2.
      throw new DumbDeveloperException("No item view type for " + itemPosition);
    }
  }

  @Override
  public Object getItem(int position) {
    switch (position) {
    case 0:
      if (isIncomingAttack) {
        return unitId;
      } else {
        return unitCounts;
      }
    case 1:
      if (readOnly) {
        return StringIds.readOnlyMovementText;
      } else {
        return StringIds.incomingAttackButton;
      }
    default:
      throw new DumbDeveloperException("You have to add comparable item for cell position " + position);
    }
  }

  @Override
  protected int headerResId() {
    return titleRes;
  }

  @Override
  public int itemCount2() {
    // One row for the units, plus a second row only when selectable.
    return 1 + BooleanUtils.toInt(selectable);
  }

  @Override
  public Class cellClass(int viewType) {
    // viewType 0 is the unit row. Any other type is the second row, and its class must match the
    // casts in bindCell.
    switch (viewType) {
    case 0:
      return ResourceCell.class;
    default: {
      if (readOnly) {
        return MainCell.class;
      } else {
        return ButtonsCell.class;
      }
    }
    }
  }

  @Override
  public String sectionName() {
    return "TroopMovementUnitsSection";
  }
}
