/*
 * Keeps a player's habitat reservations grouped for a list view and in step with user input.
 * setSession loads the reservations from the session database and orders them with filterAndSort.
 * buildGroups then splits them by formatted date, by owner name, or into one flat group, according
 * to filterType. publishList hands those groups, after a case-insensitive name filter, to the
 * attached ItemListView together with the live selection set. Network actions need onResult to
 * have supplied a context first, and their callbacks post ReservationChangedEvent before
 * republishing or reloading.
 */
package castle;

import app.net.parse.RxNetHandlerFactory;

import ui.callbacks.ItemListView;
import mvp.MvpView;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.sound.SoundManager;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.ReservationEntry;
import com.dorrefen.bk.model.habitat.ReservationList;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

import events.ReservationChangedEvent;

class HabitatListPresenter implements HabitatListView {
  private final ReservationActions actions = new ReservationActionsImpl();
  /**
   * Entries picked for bulk removal. Only entries of the player's own alliance are added, and the
   * set is cleared when the filter type changes, on dismiss, and once removal is sent.
   */
  private final Set selected = new HashSet<>();
  private final AtomicBoolean ascending = new AtomicBoolean(true);

  /**
   * Null until onResult supplies it; until then item actions and bulk removal do nothing.
   */
  private RxNetHandlerFactory actionContext;
  private Session session;
  private ReservationList habitats;
  private List groups;
  private ItemListView listener;
  /**
   * 0 groups by date, 1 by owner and 2 shows one flat list; any other value, including one read
   * back from getFilterOption, makes buildGroups throw IllegalArgumentException.
   */
  private int filterType = 2;
  private String searchText = "";

  @Override
  public void setSession(Session session) {
    this.session = session;
    this.filterType = ReservationList.getFilterOption();
    habitats = this.session.getDatabase().getReservations();
    habitats = habitats.filterAndSort(this.session, filterType, ascending.get());
    groups = buildGroups();
    publishList();
  }

  @Override
  public void onItemAction(ReservationEntry entry) {
    if (actionContext != null && session != null && session.isConnected()) {
      actions.sendRequest(actionContext, entry.getReservationId(), session.getPlayer().getId(),
          this::retryApply);
    }
  }

  /**
   * Runs as the sendRequest callback. It republishes the current groups without reloading them
   * from the database, while the posted ReservationChangedEvent reaches any subscriber.
   */
  private void retryApply() {
    SoundManager.playConfirm();
    postAndPublish();
  }

  @Override
  public void setSearchText(String searchText) {
    this.searchText = searchText;
    publishList();
  }

  @Override
  public void toggleSortOrder() {
    boolean newValue = !ascending.get();
    ascending.set(newValue);
    refreshList();
  }

  private void postAndPublish() {
    EventBus.getDefault().post(new ReservationChangedEvent());
    publishList();
  }

  private void reloadHabitats() {
    // Without a session, habitats stays null. buildGroups then yields no groups in date and owner
    // modes and one empty group in flat mode, which filterByName later drops.
    habitats = null;
    habitats =
        session != null ? session.getDatabase().getReservations().filterAndSort(
            session, filterType, ascending.get()) : null;
    groups = buildGroups();
  }

  @Override
  public void reload() {
    refreshList();
  }

  private void refreshList() {
    reloadHabitats();
    publishList();
  }

  @Override
  public void setFilterType(int groupBy) {
    if (groupBy != filterType) {
      selected.clear();
      filterType = groupBy;
      refreshList();
    }
  }

  private List buildGroups() {
    switch (filterType) {
      case 0:
        return groupByDate();
      case 1:
        return groupByOwner();
      case 2:
        return buildFlatList();
      default:
        throw new IllegalArgumentException(
            "Filter type " + filterType + " is not supported");
    }
  }

  private List groupByDate() {
    String prevDate = null;
    List listCurrent = new ArrayList<>();
    List groups = new ArrayList<>();

    ReservationList filteredList = null;
    if (habitats != null && session != null) {
      filteredList = habitats.filterAndSort(session, filterType, ascending.get());
    }
    if (filteredList != null) {
      for (int i = 0; i < filteredList.size(); i++) {
        BkDeviceDate dateItem = filteredList.get(i).getReservationDate();
        String currentDate = ResourceManager.getInstance().formatDate(dateItem);
        // Groups form from runs of equal formatted dates, so entries with the same date land
        // together only if filterAndSort puts them next to each other. For dates A, A, B, the
        // first B closes [A, A] and starts [B].
        if (prevDate == null || !prevDate.equals(currentDate)) {
          if (listCurrent.size() > 0) {
            sortOwnLast(listCurrent);
            groups.add(listCurrent);
          }
          listCurrent = new ArrayList<>();
        }
        listCurrent.add(filteredList.get(i));
        // The final group is closed inside the loop on its last element, because nothing runs
        // after the loop to add it. Every date group is reordered so that other alliances
        // come last.
        if (i == filteredList.size() - 1) {
          sortOwnLast(listCurrent);
          groups.add(listCurrent);
        }
        prevDate = currentDate;
      }
    }
    return groups;
  }

  /**
   * Moves entries whose building belongs to another alliance to the end and keeps the relative
   * order within both parts: o1, x1, o2, x2 becomes o1, o2, x1, x2. It iterates a copy because it
   * removes from and appends to listCurrent. Without a connected session the group is left as it
   * is.
   */
  private void sortOwnLast(List listCurrent) {
    if (session != null && session.isConnected()) {
      int allianceId = session.getPlayer().getAlliance().getId();
      List<ReservationEntry> copy = new ArrayList<>(listCurrent);
      for (ReservationEntry item : copy) {
        int reservationAllianceId = item.getPlayerBuilding().getAlliance().getId();
        if (reservationAllianceId != allianceId) {
          if (listCurrent.remove(item)) {
            listCurrent.add(item);
          }
        }
      }
    }
  }

  private List groupByOwner() {
    String prevOwner = null;
    List listCurrent = new ArrayList<>();
    List groups = new ArrayList<>();

    ReservationList filteredList = null;
    if (habitats != null && session != null) {
      filteredList = habitats.filterAndSort(session, filterType, ascending.get());
    }
    if (filteredList != null) {
      for (int i = 0; i < filteredList.size(); i++) {
        String currentOwner = filteredList.get(i).getPlayerBuilding().getName();
        // Runs of entries whose building has the same name share a group, so owners P, P, Q give
        // [P, P] and [Q].
        if (prevOwner != null && prevOwner.equals(currentOwner)) {
          listCurrent.add(filteredList.get(i));
        } else {
          if (listCurrent.size() > 0) {
            groups.add(listCurrent);
          }
          listCurrent = new ArrayList<>();
          listCurrent.add(filteredList.get(i));
        }
        // As in groupByDate, the last run is added inside the loop; the group reordering also runs
        // only here, so it is skipped for an empty list.
        if (i == filteredList.size() - 1) {
          groups.add(listCurrent);
          sortGroupsByPlayer(groups);
        }
        prevOwner = currentOwner;
      }
    }
    return groups;
  }

  /**
   * Moves each group whose first entry's building player is not in the own alliance's player list
   * to the end, keeping their order. The first entry stands for the whole group because its
   * members share one owner name.
   */
  private void sortGroupsByPlayer(List groups) {
    if (session != null && session.isConnected()) {
      Players players = session.getPlayer().getAlliance().getPlayers();
      List<List> copy = new ArrayList<>(groups);
      for (List group : copy) {
        if (!group.isEmpty()) {
          ReservationEntry reservation = (ReservationEntry) group.get(0);
          Player player = reservation.getPlayerBuilding();
          if (!players.contains(player)) {
            if (groups.remove(group)) {
              groups.add(group);
            }
          }
        }
      }
    }
  }

  private List buildFlatList() {
    List listCurrent = new ArrayList<>();
    List groups = new ArrayList<>();

    ReservationList filteredList = null;
    if (habitats != null && session != null) {
      filteredList = habitats.filterAndSort(session, filterType, ascending.get());
    }
    if (filteredList != null) {
      for (int i = 0; i < filteredList.size(); i++) {
        listCurrent.add(filteredList.get(i));
      }
    }
    groups.add(listCurrent);
    return groups;
  }

  /**
   * Nothing is sent until a listener is attached and groups exist. The selected field itself is
   * passed, not a copy.
   */
  private void publishList() {
    if (listener != null && groups != null) {
      List filtered = filterByName(groups);
      listener.onItemsUpdated(filtered, selected, filterType);
    }
  }

  private List filterByName(List groups) {
    String filter = searchText.toLowerCase(Locale.US);
    List result = new ArrayList<>();

    for (Object groupObj : groups) {
      List group = (List) groupObj;
      List filteredList = new ArrayList<>();

      for (Object itemObj : group) {
        ReservationEntry reservationEntry = (ReservationEntry) itemObj;
        String habitatName = reservationEntry.getHabitat().getDisplayName();

        // Matching is a case-insensitive substring test in Locale.US on each habitat's display
        // name, so filter "ka" keeps "Kastell". Groups left empty are dropped, which means even an
        // empty filter removes empty groups.
        if (filter.isEmpty() || habitatName.toLowerCase(Locale.US).contains(filter)) {
          filteredList.add(reservationEntry);
        }
      }

      if (!filteredList.isEmpty()) {
        result.add(filteredList);
      }
    }

    return result;
  }

  @Override
  public void refreshState() {
    // Bulk removal needs both a selection and a context. Selection and search text are cleared at
    // once, but the list is redrawn only when retryRefresh reloads it.
    if (!selected.isEmpty() && actionContext != null) {
      ReservationEntry[] itemsToRemove = new ReservationEntry[selected.size()];
      selected.toArray(itemsToRemove);
      actions.removeHabitats(actionContext, itemsToRemove, this::retryRefresh);
      selected.clear();
      searchText = "";
    }
  }

  private void retryRefresh() {
    SoundManager.playRefreshSound();
    postAndRefresh();
  }

  private void postAndRefresh() {
    EventBus.getDefault().post(new ReservationChangedEvent());
    refreshList();
  }

  @Override
  public void onDataLoaded(Object item) {
    ReservationEntry playerItem = (ReservationEntry) item;
    toggleSelection(playerItem);
  }

  public void toggleSelection(ReservationEntry item) {
    // Deselecting always works. Selecting needs a connected session, a player in an alliance, and
    // that alliance id equal to the entry building's alliance id. The list is republished either
    // way.
    if (selected.contains(item)) {
      selected.remove(item);
    } else {
      if (session != null && session.isConnected()) {
        Player player = session.getPlayer();
        if (player.isInAlliance() && player.getAlliance()
            .getId() == item.getPlayerBuilding().getAlliance().getId()) {
          selected.add(item);
        }
      }
    }
    publishList();
  }

  @Override
  public void dismiss() {
    selected.clear();
    publishList();
  }

  @Override
  public void onResult(RxNetHandlerFactory actionContext) {
    this.actionContext = actionContext;
  }

  @Override
  public void attachObserver(MvpView view) {
    setListener((ItemListView) view);
  }

  public void setListener(ItemListView listener) {
    this.listener = listener;
  }

  @Override
  public void onDestroyView() {
    // Only the listener is dropped; reservations, selection and search text stay, so publishList
    // does nothing until a view attaches again.
    listener = null;
  }
}
