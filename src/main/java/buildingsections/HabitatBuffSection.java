package buildingsections;

import android.content.Context;

import app.callback2.ResultCallback;
import app.section.Section;
import time.DurationFormatter;

import com.dorrefen.bk.model.habitat.HabitatBuff;
import com.dorrefen.bk.model.server.Buff;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

/**
 * One buff of the building: its name and, while the habitat has it running, the time until it
 * expires. A tap hands the buff to the callback (its action).
 */
public class HabitatBuffSection extends Section {
  private final Buff buff;
  private final HabitatBuff habitatBuff;

  public HabitatBuffSection(Buff buff, HabitatBuff habitatBuff, ResultCallback<Buff> onSelected) {
    this.buff = buff;
    this.habitatBuff = habitatBuff;
    setSelectionListener(position -> onSelected.onResult(buff));
  }

  @Override
  public int itemCount2() {
    return 1;
  }

  @Override
  public Object getItem(int position) {
    return buff;
  }

  @Override
  public void bindCell(ICell cell, int position, Context context) {
    MainCell row = (MainCell) cell;
    row.setTitle(buff.getName(context));
    if (habitatBuff != null && !habitatBuff.isExpired() && habitatBuff.getExpirationDate() != null) {
      row.setSubtitle(DurationFormatter.format(habitatBuff.getExpirationDate().remainingMillis()));
    }
  }

  @Override
  public Class cellClass(int position) {
    return MainCell.class;
  }

  @Override
  public String sectionName() {
    return "HabitatBuffSection";
  }
}
