/*
 * Turns the own alliance's diplomacy list into grouped entries for the view. initialize stores the
 * alliance, the exclusions and the status-change permission. It then draws right away or, when the
 * list's first entry has status 0, posts a deferred redraw through the task scheduler. Search text
 * is debounced, filtered by name through executeInBackground, then redrawn. Every redraw goes
 * through updateView, which rebuilds allianceItems from filteredList with the current sorting and
 * direction, and does nothing while no view is attached. Sorting and direction are persisted
 * through DiplomacyList's companion.
 */
package app.network;

import app.log.Logger;
import io.reactivex.disposables.CompositeDisposable;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;
import app.errors.SchedulerProvider;
import events.HiddenAlliancesEvent;
import com.trello.rxlifecycle3.LifecycleProvider;
import mvp.MvpView;
import app.net.parse.RxNetHandlerFactory;
import rxutil.DisposableUtils;

import com.trello.rxlifecycle3.android.FragmentEvent;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.Diplomacy;
import com.dorrefen.bk.model.DiplomacyEntry;
import com.dorrefen.bk.model.DiplomacyList;
import com.dorrefen.bk.model.DiplomacyList.Sorting;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.alliance.OwnAlliance;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.ui.main.background.AbstractBackgroundPresenter;
import com.dorrefen.bk.ui.main.background.BackgroundView;
import com.dorrefen.bk.util.game.AlliancePermission;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import java.util.concurrent.atomic.AtomicBoolean;

public class AllianceDiplomacyPresenterImpl extends AbstractBackgroundPresenter implements AllianceDiplomacyPresenter {
  /**
   * Each array is a fixed order in which status groups are emitted when sorting by status. Each
   * status value becomes its own map key.
   */
  private static final int[] STATUS_ORDER_DESC = {3, 2, 1, -1};
  private static final int[] STATUS_ORDER_ASC = {-1, 1, 2, 3};

  private OwnAlliance alliance;
  /**
   * Maps a group key to a list of Diplomacy entries. The LinkedHashMap keeps insertion order,
   * which becomes the section order in the view. rebuildItems replaces the whole map on each
   * rebuild.
   */
  private Map allianceItems = new LinkedHashMap<>();
  /**
   * Starts from the persisted sorting, so the screen reopens with the last choice.
   */
  private DiplomacyList.Sorting sorting = DiplomacyList.Companion.getSavedSorting();
  /**
   * Compared with TextUtils.equals so that repeated identical text does not refilter. Because the
   * start value is empty, an empty query is also dropped at start.
   */
  private CharSequence searchText = "";
  /**
   * Set only through onResult and handed to the task scheduler for the deferred redraw. It stays
   * null until onResult is called.
   */
  private RxNetHandlerFactory host;
  private final TaskScheduler taskScheduler;
  /**
   * Ids the user toggled as hidden. Duplicates collapse in the set, and the ids leave this class
   * only through reportHiddenAlliances.
   */
  private final Set hiddenAllianceIds = new HashSet<>();
  private AllianceDiplomacyView view4;
  /**
   * Loaded from the saved direction in initialize. It chooses the status group order and is
   * written onto the Sorting in setSorting.
   */
  private final AtomicBoolean sortAscending = new AtomicBoolean(true);
  /**
   * Null means nothing is excluded and also tells the view that hasExcludedAlliances is false. A
   * non-null set, even an empty one, makes that flag true.
   */
  private Set excludedAlliances;
  private boolean canChangeStatus = false;

  /**
   * Holds the latest name-filter result, or the full diplomacy list after initialize. It is null
   * when the player has no alliance, which yields an empty item map.
   */
  DiplomacyList filteredList = null;

  protected AllianceDiplomacyPresenterImpl(SchedulerProvider errorCallback) {
    super(errorCallback);
    taskScheduler = new ServerRequests();
  }


  private void updateView() {
    if (view4 != null) {
      rebuildItems();
      view4.showDiplomacyList(allianceItems, excludedAlliances != null, canChangeStatus);
    }
  }

  /**
   * Keeps the entries with the given status, minus excluded target alliances, under the status as
   * key. When nothing remains it returns an empty map, so empty groups never reach the view.
   * Example: if status 2 has entries targeting alliances 7 and 9 and 9 is excluded, the result is
   * {2: [entry for 7]}.
   */
  private Map filterStatusGroup(DiplomacyList allianceList, int status) {
    Map allianceEntries = new LinkedHashMap();

    DiplomacyList filteredList = allianceList.filterByStatus(status);
    List filteredEntries = new ArrayList<>();

    for (Diplomacy entry : filteredList) {
      if (excludedAlliances != null && excludedAlliances.contains(entry.getTargetAllianceId())) {
        continue;
      }

      filteredEntries.add(entry);
    }
    if (!filteredEntries.isEmpty()) {
      allianceEntries.put(status, filteredEntries);
    }

    return allianceEntries;
  }

  /**
   * Applies the same exclusion to the whole list and puts the result under the given constant, so
   * sortings other than status produce a single group.
   */
  private Map filterGroup(DiplomacyList allianceList, int sorting) {
    Map allianceEntries = new LinkedHashMap();
    List filteredEntries = new ArrayList<>();

    for (Diplomacy entry : allianceList) {
      if (excludedAlliances != null && excludedAlliances.contains(entry.getTargetAllianceId())) {
        continue;
      }

      filteredEntries.add(entry);
    }

    if (!filteredEntries.isEmpty()) {
      allianceEntries.put(sorting, filteredEntries);
    }

    return allianceEntries;
  }

  /**
   * The list is sorted before grouping, so entries keep the chosen order inside each group. An
   * unmatched sorting throws instead of yielding an empty map.
   */
  private void rebuildItems() {
    Map items = new LinkedHashMap();
    if (filteredList != null) {
      DiplomacyList sortedList = filteredList.sortedBy(sorting);

      if (sorting == Sorting.STATUS) {
        // The direction flag picks which fixed status array is walked. This sets the order of the
        // groups, not the order of entries within a group.
        int[] statusSorting = sortAscending.get() ? STATUS_ORDER_DESC : STATUS_ORDER_ASC;
        for (int status : statusSorting) {
          items.putAll(filterStatusGroup(sortedList, status));
        }
      } else if (sorting == Sorting.NAME) {
        items.putAll(filterGroup(sortedList, 910));
      } else if (sorting == Sorting.POINTS) {
        items.putAll(filterGroup(sortedList, 804));
      } else if (sorting == Sorting.MEMBERS) {
        items.putAll(filterGroup(sortedList, 805));
      } else {
        throw new DumbDeveloperException("No case for such sorting type  = " + sorting);
      }
    }

    allianceItems = items;
  }

  /**
   * Redraws with the loaded list; members sorting waits for it before drawing at all.
   */
  private void refreshMemberSorting() {
    updateView();
  }

  private void setSearchText(CharSequence text) {
    this.searchText = text;
    executeInBackground(this::applySearchFilter, this::refreshList, false);
  }

  private void refreshList() {
    updateView();
  }

  private static void logError(Throwable throwable) {
    Logger.tag("AllianceDiplomacyPresenter").error(throwable);
  }

  private boolean isSearchChanged(CharSequence searchText) {
    return !TextUtils.equals(this.searchText, searchText);
  }

  private void applySearchFilter() {
    // Filters the full diplomacy list rather than the previous result, so shortening the query
    // widens the matches again.
    this.filteredList = alliance != null ? alliance.getDiplomacy().filterByName(searchText) : null;
  }

  private void scheduleRefresh() {
    // The redraw runs through the scheduler with the host from onResult, not at once.
    taskScheduler.postTask(host, () -> refreshMemberSorting());
  }

  @Override
  public void initialize(Player2 player, DefaultValues config, Set excludedAlliances) {
    this.alliance = player.getAlliance2();
    this.excludedAlliances = excludedAlliances;
    sortAscending.set(DiplomacyList.Companion.isSavedAscending());

    DisposableUtils.dispose(disposables);
    disposables = new CompositeDisposable();
    canChangeStatus = AlliancePermission.PERMISSION_DIPLOMATIC_RELATIONS.grants(player.getAlliancePermission()) && config.featureDiplomacyViewChangeStatus;

    final DiplomacyList diplomacy = alliance != null ? alliance.getDiplomacy() : null;
    this.filteredList = diplomacy;

    // A first entry with status 0 means the list still has to be loaded.
    boolean diplomacyLoaded = !(diplomacy != null && !diplomacy.isEmpty()
        && filteredList.getDiplomacy(0).getStatus() == 0);

    // A null or empty list counts as loaded. Otherwise a redraw is scheduled. With MEMBERS sorting
    // that deferred redraw is the only draw, while the other sortings also draw now from the
    // unloaded entries.
    if (!diplomacyLoaded) {
      scheduleRefresh();
    }

    if (sorting != Sorting.MEMBERS || diplomacyLoaded) {
      updateView();
    }
  }

  @Override
  public void reportHiddenAlliances() {
    if (!hiddenAllianceIds.isEmpty()) {
      // The event is posted sticky, so a subscriber that registers later still receives the latest
      // set.
      EventBus.getDefault().postSticky(new HiddenAlliancesEvent(hiddenAllianceIds));
    }
  }

  @Override
  public void bindSearchInput(Observable<CharSequence> searchText, LifecycleProvider lifecycle) {
    // Emits only after 300 ms without a text change, and ends the stream when the fragment is
    // destroyed.
    Observable<CharSequence> searchInput = searchText
        .debounce(300L, TimeUnit.MILLISECONDS)
        .compose(lifecycle.bindUntilEvent(FragmentEvent.DESTROY));

    // Only text that differs from the current searchText passes the filter. An error is logged and
    // ends the subscription.
    disposables.add(searchInput
        .subscribeOn(getSchedulers().ui())
        .observeOn(getSchedulers().background())
        .filter(this::isSearchChanged)
        .observeOn(getSchedulers().ui())
        .subscribe(this::setSearchText, AllianceDiplomacyPresenterImpl::logError));
  }

  @Override
  public void toggleSortOrder() {
    // Flips and persists the direction, then reapplies the current sorting so the new direction is
    // written onto it and the view redraws.
    sortAscending.set(!sortAscending.get());

    DiplomacyList.Companion.saveAscending(sortAscending.get());

    setSorting(sorting);
  }

  @Override
  public void setSorting(Sorting sorting) {
    // Without an attached view the call is ignored completely, and the sorting is neither stored
    // nor saved.
    if (view4 != null) {
      sorting.setAscending(sortAscending.get());

      this.sorting = sorting;

      DiplomacyList.Companion.saveSorting(sorting);

      updateView();
    }
  }

  @Override
  public void onDestroyView() {
    // Clearing the view first turns later updateView and setSorting calls into no-ops.
    view4 = null;
    super.onDestroyView();
  }

  @Override
  public void setAllianceHidden(int allianceId, boolean hidden) {
    if (hidden) {
      hiddenAllianceIds.add(allianceId);
    } else {
      hiddenAllianceIds.remove(allianceId);
    }
  }

  @Override
  public void onResult(RxNetHandlerFactory host) {
    this.host = host;
  }

  public void attachView(AllianceDiplomacyView observer) {
    view4 = observer;
  }

  @Override
  public Sorting getSorting() {
    return sorting;
  }

  @Override
  public void setView(BackgroundView view) {
    // Both attach paths cast the incoming object, so it must implement AllianceDiplomacyView or a
    // ClassCastException is thrown.
    attachView((AllianceDiplomacyView) view);
  }

  @Override
  public void attachObserver(MvpView observer) {
    attachView((AllianceDiplomacyView) observer);
  }
}
