/*
 * Takes a snapshot of the alliance ids when the section is built. Row count, tap and binding all
 * index that array. Each alliance is then looked up by id in the collection when it is shown or
 * read.
 */
package sections;

import android.content.Context;

import app.callback2.ResultCallback;
import app.section.Section;

import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.alliance.AllianceCollection;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

/**
 * A titled list of alliances (the player's alliance invitations or applications), one row each;
 * tapping a row hands that alliance's id to onAllianceSelected.
 */
public class OwnBuildingsSection extends Section {

  private final AllianceCollection alliances;
  /**
   * Fixed at construction; alliances added to or removed from the collection later do not change
   * the rows.
   */
  private final int[] allianceIds;
  private final int titleResId;

  private OwnBuildingsSection(AllianceCollection alliances, ResultCallback<Integer> onAllianceSelected, int titleResId) {
    this.alliances = alliances;
    // A null collection gives an empty array, so the section has zero rows and getItem or bindCell
    // is never reached.
    this.allianceIds = alliances != null ? alliances.getIds() : new int[0];
    this.titleResId = titleResId;
    // Maps the tapped position to its id; for ids {7, 12}, a tap on row 1 hands 12 to the
    // callback.
    setSelectionListener(index -> onAllianceSelected.onResult(allianceIds[index]));
  }

  public static OwnBuildingsSection create(AllianceCollection alliances, ResultCallback<Integer> onAllianceSelected, int titleResId) {
    return new OwnBuildingsSection(alliances, onAllianceSelected, titleResId);
  }

  @Override
  protected int headerResId() {
    return titleResId;
  }

  @Override
  public int itemCount2() {
    return allianceIds.length;
  }

  @Override
  public Object getItem(int position) {
    // Looked up again on each call rather than cached, so it returns whatever the collection now
    // holds for that id.
    return alliances.findById(allianceIds[position]);
  }

  @Override
  public void bindCell(ICell cell, int position, Context context) {
    MainCell mainCell = (MainCell) cell;
    Alliance alliance = alliances.findById(allianceIds[position]);
    // If the lookup finds no alliance, the row shows an empty title instead of failing.
    mainCell.setTitle(alliance != null ? alliance.getName() : "");
    mainCell.setContentVisible(false, false);
  }

  @Override
  public Class cellClass(int position) {
    return MainCell.class;
  }

  @Override
  public String sectionName() {
    return "OwnBuildingsSection";
  }
}
