package rows;

import android.content.Context;

import app.callback2.ResultCallback;
import app.section.Section;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.alliance.AllianceSharing;
import com.dorrefen.bk.model.alliance.OwnAlliance;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.List;

/**
 * One group of the reservation settings' alliance sharings (outgoing, incoming or accepted; the
 * title is the group's string resource): one row per sharing with the partner alliance. A tap
 * hands the partner alliance's id to the callback.
 */
public class AllianceReservationSection extends Section {
  private final List<AllianceSharing> sharings;
  private final OwnAlliance ownAlliance;
  private final int titleResId;

  public AllianceReservationSection(List sharings, OwnAlliance ownAlliance, int titleResId,
      ResultCallback<Integer> onAllianceSelected) {
    this.sharings = (List<AllianceSharing>) sharings;
    this.ownAlliance = ownAlliance;
    this.titleResId = titleResId;
    setSelectionListener(position -> {
      Alliance partner = getPartner(position);
      if (partner != null) {
        onAllianceSelected.onResult(partner.getId());
      }
    });
  }

  /** The other alliance of the sharing: the destination of an own request, else the source. */
  private Alliance getPartner(int position) {
    AllianceSharing sharing = sharings.get(position);
    boolean outgoing = ownAlliance != null && sharing.getSourceId() == ownAlliance.getId();
    return outgoing ? sharing.getDestination() : sharing.getSource();
  }

  @Override
  protected int headerResId() {
    return titleResId;
  }

  @Override
  public int itemCount2() {
    return sharings.size();
  }

  @Override
  public Object getItem(int position) {
    return sharings.get(position).getSharingId();
  }

  @Override
  public void bindCell(ICell cell, int position, Context context) {
    MainCell mainCell = (MainCell) cell;
    Alliance partner = getPartner(position);
    mainCell.setImageRes(DrawableIds.alliance);
    mainCell.setTitle(partner != null && partner.getName() != null ? partner.getName() : "");
    mainCell.setContentVisible(position < itemCount2() - 1, false);
  }

  @Override
  public Class cellClass(int position) {
    return MainCell.class;
  }

  @Override
  public String sectionName() {
    return "AllianceReservationSection";
  }
}
