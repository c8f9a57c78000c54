/*
 * Renders one free-help cell that counts down to the player's free timer end. While the countdown
 * runs, the cell shows the remaining time and end date, drawn disabled and selected. Otherwise it
 * shows the standard subtitle, enabled by freeHelpAvailable, and becomes selectable once the start
 * date has passed. The cell button runs onTap, and selecting the item runs action.
 */
package com.dorrefen.bk.ui.game.inbox.messages.alliance.help;

import android.content.Context;

import app.callback2.Action;
import app.errors.DateFormatter;
import app.section.Section;
import app.section.SimpleSection;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.model.AllianceHelpPlayer;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.common.model.BkDeviceDate;

/**
 * Alliance help section for the free help message.
 */
public class FreeHelpSection extends SimpleSection {

  /**
   * End date of the free help message.
   */
  private final BkDeviceDate endDate;

  /**
   * Start date of the free help message.
   */
  private final BkDeviceDate startDate;

  /**
   * Action bound to the cell's button.
   */
  private final Action tapAction;

  /** Indicates if the free help is enabled. */
  private final boolean freeHelpAvailable;

  /**
   * A null player leaves endDate null, so the section never counts down.
   */
  FreeHelpSection(
      AllianceHelpPlayer player,
      BkDeviceDate startDate,
      Action action,
      Action onTap,
      boolean freeHelpAvailable) {
    this.startDate = startDate;
    this.tapAction = onTap;
    this.freeHelpAvailable = freeHelpAvailable;
    this.endDate =
        player == null
            ? null
            : player.getFreeTimerEnd();
    // The selected position is passed along but ignored; only the action runs.
    setSelectionListener(item -> runAction(action, item));
  }

  private void updateCellState(
      Context context, MainCell cell, boolean enabled) {
    cell.setImage(DrawableIds.free_help, enabled);
    cell.setTitleRes(context, StringIds.free_help_title, enabled);
  }

  @Override
  public void bindCell(
      ICell cell, final int index, Context context) {
    MainCell mainCell = (MainCell) cell;
    mainCell.setDefaultButton(tapAction);
    mainCell.setContentVisible(false, false);

    // The endDate check repeats isCountingDown's own guard.
    if (isCountingDown() && endDate != null) {
      String formatted =
          (context != null)
              ? (DateFormatter.format(context, endDate))
              : "";
      // With a null context the date part is empty, giving a subtitle of the remaining time
      // followed by " - ".
      String endString = endDate.formatRemaining();
      mainCell.setSubtitle(endString + " - " + formatted, false);
      updateCellState(context, mainCell, false);
      selectItem(index);
    } else {
      mainCell.setSubtitleRes(context, StringIds.free_help_subtitle,
          freeHelpAvailable);
      updateCellState(context, mainCell, freeHelpAvailable);
    }
  }

  @Override public Object item() {
    // The item switches from NO_HEADER to the Boolean flag once the timer ends, so the section's
    // item changes without any new input.
    return isCountingDown()
        ? Section.NO_HEADER
        : freeHelpAvailable;
  }

  @Override public Class cellClassOf() {
    return MainCell.class;
  }

  @Override
  protected boolean isItemSelectable(int position) {
    // All three must hold: no countdown, free help available, and start date passed.
    return !isCountingDown() && freeHelpAvailable
        && hasStarted();
  }

  @Override public String sectionName() {
    return "FreeHelpSection";
  }

  private boolean hasStarted() {
    // A null start date counts as already started.
    return startDate == null
        || BkDeviceDate.now().after(startDate);
  }

  /**
   * Run action on cell click.
   * @param action action to be executed.
   * @param value value for action.
   */
  private static void runAction(Action action, int value) {
    // The value is not used.
    action.call();
  }

  private boolean isCountingDown() {
    // Strictly before: at the exact end instant the countdown is over.
    return endDate != null
        && BkDeviceDate.now().before(endDate);
  }
}
