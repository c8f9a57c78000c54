package com.dorrefen.bk.ui.game.castle.units;

import android.content.Context;
import android.util.SparseIntArray;

import app.callback2.Action;
import app.callback2.ResultCallback;
import app.errors.BooleanUtils;
import app.errors.DateFormatter;
import app.model.collections.AbstractModelList;
import app.section.Section;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.HabitatUnitGroup;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.viewholder.cells.BaseCell;
import com.dorrefen.bk.ui.viewholder.cells.ButtonsCell;
import com.dorrefen.bk.ui.viewholder.cells.ButtonsCell.ButtonItem;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.view.BkValuesView;
import com.dorrefen.common.model.BkDeviceDate;

import ui.cells.ResourceCell;

/**
 * Section displaying units attack overview information.
 */
final class UnitsAttackOverviewSection extends Section {

  /**
   * Item ids. With actions, slot 2 is the button and slot 3 the transit time. Without actions,
   * slot 2 shows the transit time and slot 3 is never counted.
   */
  private static final int TITLE = 0;
  private static final int TABLE = 1;
  private static final int OPTIONAL = 2;
  private static final int TIME = 3;

  private final ResourceManager localizer = ResourceManager.getInstance();

  private final OwnedHabitat movementInfo;
  private final PublicHabitat habitat;
  private final SparseIntArray unitCounts;
  private final boolean hasActions;
  private final boolean isReadOnly;
  private final ResultCallback unitListener;
  private final Action onButtonClick;
  private final boolean useThousandSeparator = GameSession2.getInstance()
      .getDefaultValues().featureThousandSeparatorDetailViews;

  /**
   * @param movementInfo  Info about movement to this habitat
   * @param habitat       habitat to display
   * @param habitatGroup  {@link HabitatUnitGroup} with redundant information to load units
   * @param hasActions    indicates whether ff the current tab has actions i.e. Send, Return,
   *                      etc.
   * @param isReadOnly    indicates whether the current tab is readonly
   * @param onButtonClick callback invoked when the action button is clicked
   */
  private UnitsAttackOverviewSection(OwnedHabitat movementInfo, PublicHabitat habitat,
      HabitatUnitGroup habitatGroup, boolean hasActions, boolean isReadOnly, Action onButtonClick,
      ResultCallback habitatListener, ResultCallback unitListener) {
    this.movementInfo = movementInfo;
    this.habitat = habitat;
    this.unitCounts = habitatGroup.getUnitAmounts();
    this.hasActions = hasActions;
    this.isReadOnly = isReadOnly;
    this.onButtonClick = onButtonClick;
    this.unitListener = unitListener;
    // Only the title item is selectable, so only it forwards the habitat to habitatListener. Other
    // ids do nothing.
    this.setSelectionListener(sectionItemId -> dispatchHabitat(habitatListener, sectionItemId));
  }

  @Override protected int headerResId() {
    return StringIds.units_overview_title;
  }

  @Override
  protected boolean isItemSelectable(int sectionItemId) {
    return sectionItemId == TITLE;
  }

  @Override
  public int itemCount2() {
    // Title, unit table and transit time are always shown; the action button is added when the
    // tab has actions.
    return 3 + BooleanUtils.toInt(hasActions);
  }

  @Override public Class cellClass(int sectionItemId) {
    if (sectionItemId == TABLE) {
      return ResourceCell.class;
    }

    // The hasActions check is needed because without actions item 2 binds the transit time, which
    // expects a MainCell.
    if (hasActions && (sectionItemId == OPTIONAL)) {
      return ButtonsCell.class;
    }

    return MainCell.class;
  }

  @Override public void bindCell(ICell cell, int sectionItemId, Context context) {

    switch (sectionItemId) {
      case TITLE: {
        // A cell showing the habitat.
        MainCell c = (MainCell) cell;
        c.setImageRes(habitat.getPublicType().res.headerImageRes());

        c.setSubtitle(localizer.getFormattedStringFromContext(context, StringIds.points_format,
            localizer.formatNumberWithSeparator(habitat.getPoints())));

        c.setTitle(habitat.getDisplayName());
        break;
      }
      case TABLE: {
        // A cell showing the unit table.
        ResourceCell c = (ResourceCell) cell;
        c.setCompact(true);
        AbstractModelList unitList = GameSession2.getInstance().getGameState().units;
        for (int index = 0; index < unitCounts.size(); index++) {
          int count = unitCounts.valueAt(index);
          Unit unit = (Unit) unitList.findById(unitCounts.keyAt(index));
          // Units not found in the game state are skipped, and so is everything when the context
          // is null, so the table can show fewer entries than unitCounts holds.
          if (unit != null && context != null) {

            String formatted = localizer.formatNumberWithOptions(count, useThousandSeparator);
            BkValuesView.ValueItem builder = new BkValuesView.ValueItem()
                .setIcon2(unit.getIconRes())
                .setText2(formatted);

            // Without a unitListener the entry gets a null action, so onUnitClicked never runs
            // with a null listener.
            builder.setAction(unitListener == null ? null : () -> onUnitClicked(unit));

            c.addValueView(builder.inflateView(context));
          }
        }
        break;
      }
      case OPTIONAL: {
        // The action button.
        if (hasActions) {
          ButtonsCell c = (ButtonsCell) cell;

          if (isReadOnly) {
            // hide button
            c.setMessage(localizer.getStringFromContext(context, StringIds.read_only_info));
          } else {
            ButtonItem buttonItem = new ButtonItem(context, StringIds.send_help);
            buttonItem.setAction(onButtonClick);
            c.addButton(buttonItem);
          }
        } else {

          bindTransitTime(cell, context);

        }
        break;
      }
      case TIME: {
        bindTransitTime(cell, context);
        break;
      }
    }
    // Only the table in a tab without actions, or the button slot in a tab with actions, gets
    // visible content. Every other BaseCell is set to false.
    if (cell instanceof BaseCell) {
      BaseCell baseCell = (BaseCell) cell;
      baseCell.setContentVisible(
          (sectionItemId == TABLE && !hasActions) || (sectionItemId == OPTIONAL && hasActions),
          false);
    }
  }

  private void bindTransitTime(ICell cell, Context context) {
    final BkDeviceDate arrivalTime = movementInfo.getNextArrivalDate();
    // With no arrival date the cell is left unbound. With a null context the subtitle is empty.
    if (arrivalTime != null) {
      MainCell c = (MainCell) cell;
      String timeLeftFormatted = "";
      if (context != null) {
        String dateStr = DateFormatter.format(context, arrivalTime);
        timeLeftFormatted = localizer.getFormattedStringFromContext(context,
            StringIds.arrival_date_format, dateStr);
      }
      c.setSubtitleMulti(timeLeftFormatted);
    }
  }

  /**
   * Factory method to create a new units attack overview instance.
   *
   * @param movementInfo any info about movement to the given habitat
   * @param habitatGroup the unit table will be inferred out of this {@link HabitatUnitGroup}
   *                     as well as the source {@link PublicHabitat}
   * @param hasActions   indicates whether ff the current tab has actions i.e. Send, Return, etc.
   * @param isReadOnly   indicates whether the current tab is readonly
   * @param callback     callback invoked when the action button is clicked
   * @param unitListener callback invoked if a unit in the unit table is clicked
   */
  @SuppressWarnings("Convert2MethodRef") public static UnitsAttackOverviewSection create(
      final OwnedHabitat movementInfo, final HabitatUnitGroup habitatGroup, boolean hasActions,
      boolean isReadOnly, Action callback, ResultCallback habitatListener,
      ResultCallback unitListener) {
    // The displayed habitat is always the group's source habitat, not the movement target.
    return new UnitsAttackOverviewSection(movementInfo, habitatGroup.getSourceHabitat(),
        habitatGroup, hasActions, isReadOnly, callback, habitatListener, unitListener);
  }

  @Override public Object getItem(int sectionItemId) {
    switch (sectionItemId) {
      case TITLE:
        return habitat;
      case TABLE:
        return unitCounts;
      case OPTIONAL:
        // Matches cellClass: a button placeholder when there are actions, otherwise the movement
        // info behind the transit time.
        if (hasActions) {
          return NO_HEADER;
        }
        return movementInfo;
      case TIME:
        return movementInfo;
      default:
        // itemCount2 returns at most 4, so only ids 0 to 3 are expected here.
        throw new DumbDeveloperException(
            "You have to add comparable item for cell position " + sectionItemId);
    }
  }

  @Override public String sectionName() {
    return "UnitsAttackOverviewSection";
  }

  /**
   * Only reachable when unitListener is non-null, because bindCell attaches this action only in
   * that case.
   */
  private void onUnitClicked(Unit unit) {
    unitListener.accept(unit);
  }

  private void dispatchHabitat(ResultCallback habitatListener, int sectionItemId) {
    switch (sectionItemId) {
      case TITLE: {
        habitatListener.accept(habitat);
        break;
      }
      case TABLE: {
        break;
      }
      case OPTIONAL:
        break;
    }
  }
}
