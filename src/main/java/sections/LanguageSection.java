/*
 * One fixed row that runs the given action on tap; its title and item are the change-language
 * string resource.
 */
package sections;

import android.content.Context;

import app.callback2.Action;
import app.section.SimpleSection;
import app.support.StringIds;

import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

/**
 * Account screen row that opens the language selection; tapping it runs the action.
 */
public class LanguageSection extends SimpleSection {

  public LanguageSection(Action onSelected) {
    // The selected item is ignored; every tap runs the action.
    setSelectionListener(item -> onSelected.call());
  }

  @Override
  public void bindCell(ICell cell, int index, Context context) {
    MainCell mainCell = (MainCell) cell;
    mainCell.setContentVisible(false, false);
    mainCell.setTitleRes(context, StringIds.change_language);
  }

  @Override public Object item() {
    // The item is the title's string resource id, matching what bindCell shows.
    return StringIds.change_language;
  }

  @Override public Class cellClassOf() {
    return MainCell.class;
  }

  @Override public String sectionName() {
    return "LanguageSection";
  }
}
