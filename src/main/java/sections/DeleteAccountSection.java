/*
 * One fixed row whose title and item are the delete string resource; the section itself deletes
 * nothing and only runs the given action.
 */
package sections;

import android.content.Context;

import app.callback2.Action;
import app.section.SimpleSection;
import app.support.StringIds;

import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

/**
 * Account screen row that deletes the account; tapping it runs the action (the confirmation dialog).
 */
public class DeleteAccountSection extends SimpleSection {

  public DeleteAccountSection(Action onSelected) {
    // The selected item is ignored; every tap runs the action.
    setSelectionListener(item -> onSelected.call());
  }

  @Override
  public void bindCell(ICell cell, int index, Context context) {
    MainCell mainCell = (MainCell) cell;
    mainCell.setContentVisible(false, false);
    mainCell.setTitleRes(context, StringIds.delete);
  }

  /**
   * The item is the title's string resource id, matching what bindCell shows.
   */
  @Override public Object item() {
    return StringIds.delete;
  }

  @Override public Class cellClassOf() {
    return MainCell.class;
  }

  @Override public String sectionName() {
    return "DeleteAccountSection";
  }
}
