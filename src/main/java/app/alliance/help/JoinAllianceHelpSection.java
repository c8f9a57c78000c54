/*
 * Builds a list section with one disabled MainCell row that shows the help icon and the
 * join-alliance title, plus a default button tied to the onJoin Action. It keeps two separate
 * Actions: clickAction runs on any click of the section whatever its index, while onJoin is handed
 * to the cell's default button each time the row is bound.
 */
package app.alliance.help;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.callback2.Action;

import android.content.Context;

import app.section.SimpleSection;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

public class JoinAllianceHelpSection
    extends
        SimpleSection {

  private final Action onJoin;

  public JoinAllianceHelpSection(@NonNull Action clickAction, @NonNull Action onJoin) {
    this.onJoin = onJoin;
    setClickAction(i -> runAction(clickAction, i));
  }

  private static void runAction(@NonNull Action action, int index) {
    action.call();
  }

  @Override
  public void bindCell(@NonNull ICell cell, int position, @Nullable Context context) {
    MainCell mainCell = (MainCell) cell;
    mainCell.setImageRes(DrawableIds.helpIcon);
    mainCell.setTitleRes(context, StringIds.joinAllianceTitle);
    mainCell.setDefaultButton(onJoin);
    mainCell.setEnabled(false, false);
  }

  @NonNull
  @Override
  public Object item() {
    // The item is the title resource id, a constant, so it is the same for every instance.
    return StringIds.joinAllianceTitle;
  }

  @NonNull
  @Override
  public Class cellClassOf() {
    return MainCell.class;
  }

  @NonNull
  @Override
  public String sectionName() {
    return "JoinAllianceHelpSection";
  }
}
