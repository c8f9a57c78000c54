/*
 * Shows mass actions as a list of cells and passes the clicked one to the callback. Actions that
 * cannot be done are drawn disabled, with a subtitle from buildMenuItem, and are reported as not
 * selectable.
 */
package app.massaction;

import android.content.Context;

import app.callback2.ResultCallback;

import app.section.Section;

import com.dorrefen.bk.ui.game.castle.massaction.actions.MassAction;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.List;

class MassActionListSection extends Section {
  private final List<MassAction> actions;

  MassActionListSection(List<MassAction> object, ResultCallback<MassAction> callback) {
    actions = object;
    // The listener receives a position and looks it up in the same list, so that list must not
    // change under the section.
    setSelectionListener(position -> onActionClicked(callback, object, position));
  }

  private static void onActionClicked(ResultCallback<MassAction> callback,
      List<MassAction> upgrades, int position) {
    callback.accept(upgrades.get(position));
  }

  @Override
  public void bindCell(ICell cell, int pos, Context context) {
    final MainCell mainCell = (MainCell) cell;
    // True for every row but the last: with three actions, rows 0 and 1 get true and row 2 gets
    // false.
    mainCell.setContentVisible(pos < itemCount2() - 1, true);
    final MassAction action = actions.get(pos);
    // The image and title resources come from getLimit and getCapacity.
    mainCell.setImageRes(action.getLimit());
    mainCell.setTitleRes(context, action.getCapacity());
    // Only actions that cannot be done get a subtitle; other cells are enabled again.
    if (!action.canBeDone()) {
      mainCell.setSubtitle(action.buildMenuItem().getText(context));
      mainCell.setEnabled(false);
    } else {
      mainCell.setEnabled(true);
    }
  }

  @Override
  public Object getItem(int pos) {
    return actions.get(pos);
  }

  @Override
  public int itemCount2() {
    return actions.size();
  }

  @Override
  public Class cellClass(int pos) {
    return MainCell.class;
  }

  @Override
  protected boolean isItemSelectable(int pos) {
    return actions.get(pos).canBeDone();
  }

  @Override
  public String sectionName() {
    return "MassActionListSection";
  }
}
