package sections;

import android.content.Context;

import app.callback2.ResultCallback;
import app.section.SimpleSection;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

/**
 * Account screen row about support; tapping it hands the support info text (a string resource id)
 * to the callback, which shows it.
 */
public class SupportSection extends SimpleSection {

  public SupportSection(ResultCallback<Integer> onMessage) {
    setSelectionListener(item -> onMessage.onResult(StringIds.supportIdInfo));
  }

  @Override
  public void bindCell(ICell cell, int index, Context context) {
    MainCell mainCell = (MainCell) cell;
    mainCell.setImageRes(DrawableIds.supportId);
    mainCell.setTitleRes(context, StringIds.support);
    mainCell.setContentVisible(false, false);
  }

  @Override public Object item() {
    return StringIds.support;
  }

  @Override public Class cellClassOf() {
    return MainCell.class;
  }

  @Override public String sectionName() {
    return "SupportSection";
  }
}
