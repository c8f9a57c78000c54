package alliancehelp;

import android.content.Context;

import app.callback2.Action;
import app.section.SimpleSection;
import app.support.StringIds;

import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

/**
 * Alliance help row telling the player that his help request was already answered. Tapping the
 * row reloads the help list; its button opens the help text.
 */
public class AlreadyHelpedSection extends SimpleSection {

  private final Action infoAction;

  public AlreadyHelpedSection(Action onReload, Action onInfo) {
    this.infoAction = onInfo;
    setSelectionListener(item -> onReload.call());
  }

  @Override
  public void bindCell(ICell cell, int index, Context context) {
    MainCell mainCell = (MainCell) cell;
    mainCell.setContentVisible(false, false);
    mainCell.setTitleRes(context, StringIds.already_helped);
    mainCell.setDefaultButton(infoAction);
  }

  @Override public Object item() {
    return StringIds.already_helped;
  }

  @Override public Class cellClassOf() {
    return MainCell.class;
  }

  @Override public String sectionName() {
    return "AlreadyHelpedSection";
  }
}
