package buildingsections;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import app.callback2.Action;
import app.section.Section;
import app.support.StringIds;
import time.DurationFormatter;

import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

/**
 * The construction cool-down of the building: one row with the time left (seconds); its button
 * calls a hero to speed it up, a tap on the row runs the remove action.
 */
public class ProgressSection extends Section {
  private final int coolDownLeft;
  private final Action onCallHero;

  public ProgressSection(int coolDownLeft, Action onCallHero, Action onRemove) {
    this.coolDownLeft = coolDownLeft;
    this.onCallHero = onCallHero;
    setSelectionListener(position -> onRemove.call());
  }

  @Override
  public int itemCount2() {
    return 1;
  }

  @Override
  public Object getItem(int position) {
    return coolDownLeft;
  }

  @Override
  public void bindCell(ICell cell, int position, Context context) {
    MainCell row = (MainCell) cell;
    row.setTitle(DurationFormatter.format(TimeUnit.SECONDS.toMillis(Math.max(0, coolDownLeft))));
    row.setDefaultButton(onCallHero);
  }

  @Override
  protected int headerResId() {
    return StringIds.description_with_remaining_time;
  }

  @Override
  public Class cellClass(int position) {
    return MainCell.class;
  }

  @Override
  public String sectionName() {
    return "ProgressSection";
  }
}
