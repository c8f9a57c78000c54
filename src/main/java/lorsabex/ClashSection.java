package lorsabex;

import android.content.Context;

import app.callback2.ResultCallback;
import app.errors.DateFormatter;
import app.section.Section;

import com.dorrefen.bk.model.alliance.AllianceClash;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.List;

/**
 * One group of the efforts list: the group's title as header, then one row per alliance clash
 * (the habitat's name and the clash date). Tapping a row hands its clash to the listener.
 */
public class ClashSection extends Section {

  private final String title;
  private final List clashes;

  public ClashSection(String title, List clashes, ResultCallback<Object> onClashSelected) {
    this.title = title;
    this.clashes = clashes;
    setSelectionListener(index -> onClashSelected.onResult(clashes.get(index)));
  }

  @Override
  protected String headerText() {
    return title;
  }

  @Override
  public int itemCount2() {
    return clashes.size();
  }

  @Override
  public Object getItem(int position) {
    return clashes.get(position);
  }

  @Override
  public void bindCell(ICell cell, int position, Context context) {
    MainCell mainCell = (MainCell) cell;
    AllianceClash clash = (AllianceClash) clashes.get(position);
    PublicHabitat habitat = clash.getHabitat();
    mainCell.setTitle(habitat != null ? habitat.getDisplayName() : "");
    mainCell.setSubtitle(context != null && clash.getEventDate() != null
        ? DateFormatter.formatDateTime(context, clash.getEventDate()) : "");
  }

  @Override
  public Class cellClass(int position) {
    return MainCell.class;
  }

  @Override
  public String sectionName() {
    return "ClashSection";
  }
}
