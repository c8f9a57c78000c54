/*
 * Shows one row with the call-hero title and the unit count as its subtitle. A tap on the row runs
 * the open action passed to the constructor, and the image button runs the help action. The count
 * is the row's item.
 */
package hero;

import android.content.Context;

import app.callback2.Action;
import app.section.SimpleSection;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

/**
 * The call-hero row: the number of units the hero can call; tapping the row opens the call-hero
 * screen, the help button shows the help text.
 */
public class CallHeroSection extends SimpleSection {

  private final int callUnitsCount;
  private final Action onShowHelp;

  public CallHeroSection(int callUnitsCount, Action onOpenCallHero, Action onShowHelp) {
    this.callUnitsCount = callUnitsCount;
    this.onShowHelp = onShowHelp;
    // onOpenCallHero is captured here, and onShowHelp is kept in a field for bindCell.
    setSelectionListener(item -> onOpenCallHero.call());
  }

  @Override
  public void bindCell(ICell cell, int position, Context context) {
    MainCell mainCell = (MainCell) cell;
    mainCell.setTitleRes(context, StringIds.callHero);
    // The count is shown as plain digits with no grouping, so 1200 appears as "1200".
    mainCell.setSubtitle(String.valueOf(callUnitsCount));
    // The button's label is the localized help text, and tapping it runs onShowHelp.
    mainCell.setImageButton(DrawableIds.helpIcon, ResourceManager.getInstance().getStringFromContext(context, StringIds.help), onShowHelp);
    mainCell.setContentVisible(false, false);
  }

  @Override public Object item() {
    // The item is the count boxed as an Integer.
    return callUnitsCount;
  }

  @Override public Class cellClassOf() {
    return MainCell.class;
  }

  @Override public String sectionName() {
    return "CallHeroSection";
  }
}
