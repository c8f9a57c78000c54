/*
 * Builds a list section with one MainCell row that shows the help icon, the alliance-help title
 * and a subtitle taken from an optional date, and the row is bound disabled. The constructor wraps
 * the given Action so that a click on the section runs it whatever the index. Both bindCell and
 * item() branch on whether a date was given.
 */
package app.alliance.help;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.callback2.Action;

import android.content.Context;

import app.errors.DateFormatter;
import app.section.SimpleSection;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.common.model.BkDeviceDate;

public class AllianceHelpSection
    extends
        SimpleSection {

  private final BkDeviceDate date;

  public AllianceHelpSection(@Nullable BkDeviceDate date, @NonNull Action clickAction) {
    this.date = date;
    setClickAction(i -> runAction(clickAction, i));
  }

  private static void runAction(@NonNull Action action, int index) {
    action.call();
  }

  @Override
  public void bindCell(@NonNull ICell cell, int position, @Nullable Context context) {
    MainCell mainCell = (MainCell) cell;
    mainCell.setImageRes(DrawableIds.helpIcon);
    mainCell.setTitleRes(context, StringIds.allianceHelpTitle);
    // Stays empty when context is null, because both the unknown-date text and DateFormatter need
    // a Context.
    String helpSubtitle = "";
    if (date == null) {
      if (context != null) {
        helpSubtitle = context.getResources().getString(StringIds.unknownDate);
      }
    } else {
      if (context != null) {
        helpSubtitle = DateFormatter.format(context, date);
      }
    }
    mainCell.setSubtitle(helpSubtitle);
    mainCell.setEnabled(false, false);
  }

  @NonNull
  @Override
  public Object item() {
    // Without a date this returns the unknownDate resource id itself, not its text; with a date it
    // formats using a null Context.
    if (date == null) {
      return StringIds.unknownDate;
    } else {
      return DateFormatter.formatShort(null, date);
    }
  }

  @NonNull
  @Override
  public Class cellClassOf() {
    return MainCell.class;
  }

  @Override
  protected int getTitleRes() {
    return StringIds.allianceHelpTitle;
  }

  @NonNull
  @Override
  public String sectionName() {
    return "AllianceHelpSection";
  }
}
