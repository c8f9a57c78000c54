/*
 * Holds the alliance reservation count (slotX) and duration (slotY) while the user edits them, and
 * sorts the alliance's sharings into outgoing, incoming and accepted groups for the screen.
 * loadPlayerSettings must run first, since buildReservationGroups reads the alliance it stores.
 * Requests go through ReservationActionsImpl once onResult has provided a context, and their
 * callbacks check that the view is still attached.
 */
package castle;

import app.net.parse.RxNetHandlerFactory;

import mvp.MvpView;

import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.alliance.AllianceSharing;
import com.dorrefen.bk.model.alliance.OwnAlliance;

import game.text.StringUtils;

import app.support.StringIds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ReservationSettingsPresenter implements ReservationSettingsView {
  private final ReservationActions requests = new ReservationActionsImpl();

  private ReservationSettingsScreen view;
  private RxNetHandlerFactory actionContext;
  private OwnAlliance alliance;
  private Player player;
  private int slotX;
  private int slotY;
  private Map groups;
  private Set allianceIds;

  private void notifyView() {
    if (view != null) {
      view.showReservationSettings(groups, allianceIds, slotX, slotY);
    }
  }

  /**
   * Unlike notifyView, it rebuilds the groups first so that sharings changed by updateNames show
   * up; with no view attached it skips both steps.
   */
  private void refreshView() {
    if (view != null) {
      buildReservationGroups();
      view.showReservationSettings(groups, allianceIds, slotX, slotY);
    }
  }

  @Override
  public void confirmChanges() {
    // When something changed, the new values are written to the alliance first. The request, and
    // the later notifySettingChanged(true), need both a context and a view; otherwise nothing is
    // sent and the view hears nothing. Without a change the view is told false at once.
    if (hasPendingChanges()) {
      alliance.setHabitatReservationCount(slotX);
      alliance.setHabitatReservationDuration(slotY);
      if (actionContext != null && view != null) {
        requests.reserveSlot(actionContext, player.getId(), slotX, slotY, this::requestSaveDialog);
      }
    } else {
      if (view != null) {
        view.notifySettingChanged(false);
      }
    }
  }

  @Override
  public void removeReservations(Set sharings) {
    if (actionContext != null) {
      // Ids are sent as strings; before onResult nothing happens.
      String[] ids = StringUtils.setToStringArray(sharings);
      requests.updateNames(actionContext, ids, this::refreshView);
    }
  }

  @Override
  public void setSlotY(int slotY) {
    this.slotY = slotY;
  }

  @Override
  public void loadPlayerSettings(Player player, int slotY, int slotX) {
    this.alliance = player.getRelationContext();
    this.player = player;
    this.slotX = slotX;
    this.slotY = slotY;
    buildReservationGroups();
    notifyView();
  }

  @Override
  public void showSummary() {
    if (view != null) {
      view.showReservedSummary();
    }
  }

  /**
   * Outgoing means the alliance is the source and incoming means it is not; both groups hold only
   * unaccepted sharings. allianceIds gets the partner id of every sharing, accepted or not.
   * Accepted sharings of either direction form the third group.
   */
  protected void buildReservationGroups() {
    int allianceId = alliance.getId();
    allianceIds = new HashSet<>();
    // A LinkedHashMap keeps the outgoing, incoming, accepted order in which the fragment adds
    // sections; empty groups are still stored.
    groups = new LinkedHashMap<>();

    // Outgoing requests
    List outgoing = new ArrayList<>();
    List sharings = alliance.getSharings();
    for (AllianceSharing sharing : (List<AllianceSharing>) sharings) {
      if (sharing.getSourceId() == allianceId) {
        if (!sharing.isAccepted()) {
          outgoing.add(sharing);
        }
        allianceIds.add(sharing.getDestination().getId());
      }
    }
    groups.put(StringIds.outgoingSharingsTitle, outgoing);

    // Incoming requests
    List incoming = new ArrayList<>();
    for (AllianceSharing sharing : (List<AllianceSharing>) sharings) {
      if (sharing.getSource().getId() != allianceId) {
        if (!sharing.isAccepted()) {
          incoming.add(sharing);
        }
        allianceIds.add(sharing.getSourceId());
      }
    }
    groups.put(StringIds.incomingSharingsTitle, incoming);

    // Accepted sharings
    List accepted = new ArrayList<>();
    for (AllianceSharing sharing : (List<AllianceSharing>) sharings) {
      if (sharing.isAccepted()) {
        accepted.add(sharing);
      }
    }
    groups.put(StringIds.acceptedSharingsTitle, accepted);
  }

  private boolean hasPendingChanges() {
    // The stored count is compared with slotX and the stored duration with slotY; with nothing
    // loaded (no alliance) there is nothing to save.
    return alliance != null && (alliance.getHabitatReservationCount() != slotX
        || alliance.getHabitatReservationDuration() != slotY);
  }

  private void requestSaveDialog() {
    // This runs only as the request callback; the view may be gone by then.
    if (view != null) {
      view.notifySettingChanged(true);
    }
  }

  @Override
  public void setSlotX(int slotX) {
    this.slotX = slotX;
  }

  @Override
  public void attachObserver(MvpView view) {
    setView((ReservationSettingsScreen) view);
  }

  public void setView(ReservationSettingsScreen view) {
    this.view = view;
  }

  @Override
  public void onResult(RxNetHandlerFactory actionContext) {
    this.actionContext = actionContext;
  }

  @Override
  public void onDestroyView() {
    view = null;
  }
}
