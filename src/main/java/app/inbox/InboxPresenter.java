/*
 * Runs the inbox screen. It requests the inbox from the server, applies unread counts, reads
 * system messages, discussions and forum threads from the session database, stores players and
 * alliances, and shows each section on the attached view, followed by alliance reports and notepad
 * entries. showDefaults must run first because it creates the disposable container and sets the
 * session and preferences. onResult must supply the request factory, or no request is sent. The
 * disposable container, the loading flag and the sort option are shared by every load. Every view
 * callback checks for a detached view.
 */
package app.inbox;

import com.dorrefen.bk.model.MessagesSort;
import com.dorrefen.bk.model.alliance.AllianceForumThread;
import com.dorrefen.bk.model.alliance.AllianceReport;
import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.GameSession;
import com.dorrefen.bk.model.server.BkServerInbox;
import com.dorrefen.bk.model.server.BkServerInboxCounts;
import com.dorrefen.bk.model.server.BkServerInboxData;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.SystemMessageList;
import com.dorrefen.bk.model.Discussion;
import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.net.ServerRequestHandler;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.common.model.BkDeviceDate;

import app.errors.SchedulerProvider;

import forum.ForumNetwork;
import forum.ForumNetworkImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import alliance.report.AllianceReportHelper;

import kotlin.collections.CollectionsKt;

import app.discussion.DisposableContainer;
import app.discussion.DiscussionRequests;

import refresh.RefreshRunner;
import refresh.RefreshRunnerImpl;

import app.net.parse.RxNetHandlerFactory;

import app.ranking.RankCategoryGateway;
import app.ranking.RankCategoryLoader;

import io.reactivex.Maybe;
import io.reactivex.Observable;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import app.log.Logger;

import rxutil.DisposableUtils;

import mvp.DialogView;
import mvp.MvpView;

import app.callback2.ResultCallback;

import game.text.StringUtils;

import app.notes.NoteStore;

public class InboxPresenter implements InboxContract {

  /**
   * Passed to AllianceReportHelper when an alliance report is opened.
   */
  private final RankCategoryGateway contentHelper = new RankCategoryLoader();
  // <editor-fold defaultstate="collapsed" desc="fields">
  private final SchedulerProvider hostFragment;
  private final NetworkCallback requestRunner = new InboxServerRequest();
  private final AllianceLoader actionRunner = new DefaultAllianceLoader();
  private final DisposableContainer loadRunner = new DiscussionRequests();
  private final ForumNetwork dataLoader = new ForumNetworkImpl();
  private final RefreshRunner refreshRunner = new RefreshRunnerImpl();
  private AllianceScreenView inboxView;
  /**
   * Created in showDefaults. Each add in this class follows a clear, so starting a load or a
   * section deletion disposes whatever the previous one was still doing.
   */
  private CompositeDisposable disposables;
  private RxNetHandlerFactory inboxApi;
  private GameSession session;
  private DefaultValues defaults;
  /**
   * Guards applyInbox so that only one database-and-render pipeline runs at a time.
   */
  private final AtomicBoolean loading = new AtomicBoolean(false);
  /**
   * Only forwarded to the view in showInbox. The comparators in this class come from sortOption
   * alone.
   */
  private final AtomicBoolean ascending = new AtomicBoolean(false);
  private MessagesSort.SortOption sortOption = MessagesSort.SortOption.DATE;
  /**
   * In-memory copy of the stored empty-messages flag, read in showDefaults and compared against
   * each response's discussion count.
   */
  private boolean hadDiscussions;
  private PreferenceStore preferences;
  private NoteStore noteSource;

  // </editor-fold>

  InboxPresenter(final SchedulerProvider mvpHostFragment) {
    hostFragment = mvpHostFragment;
  }

  // <editor-fold defaultstate="collapsed" desc="Helpers">

  private void showSections(final int sectionId, final String[] sectionNames) {
    if (inboxView != null) {
      inboxView.onSectionsUpdated(sectionId, sectionNames);
    }
  }

  /**
   * Tells the view which sections were refreshed once their stored forum threads are deleted.
   */
  private void showRefreshState(final boolean showRefresh, final String[] sections) {
    final AllianceScreenView view = inboxView;
    if (view != null) {
      view.showWarning(showRefresh, sections);
    }
  }

  /**
   * Falls back to logging when no view is attached, so the error is not lost.
   */
  private void reportError(final Throwable error) {
    final DialogView view = inboxView;
    if (view != null) {
      view.onFailure(error);
    } else {
      Logger.tag("Inbox").error(error);
    }
  }

  /**
   * Clears the container first, so a pending load is cancelled before the deletion starts. The
   * deletion runs on the io scheduler.
   */
  private void retryLoad(final GameSession s, final String[] sections,
      final boolean showRefresher) {
    DisposableUtils.clear(disposables);
    disposables.add(s.getDatabase()
        .deleteForumThreads(sections)
        .subscribeOn(hostFragment.io())
        .subscribe(() -> showRefreshState(showRefresher, sections),
            (final Throwable error) -> reportError(error)));
  }

  /**
   * Both a missing store and a null result from readNotes become an empty list, so showNotepad can
   * always call size.
   */
  private List getNoteList() {
    final NoteStore source = noteSource;
    final List list = source != null ? source.readNotes() : Collections.emptyList();
    return list == null ? Collections.emptyList() : list;
  }

  /**
   * Marks each thread read when the account's counter contains it, then sorts in place with the
   * current sort option. The same list instance is returned.
   */
  private SystemMessageList prepareAllianceReports(final SystemMessageList list) {
    for (final AllianceForumThread reportThread : list.<AllianceForumThread>iterable()) {
      reportThread.setRead(session.getAccount().contains(reportThread));
    }
    list.sort(sortOption.getComparator());
    return list;
  }

  private void showSectionsLoaded(final int sectionId, final String[] sections) {
    final AllianceScreenView view = inboxView;
    if (view != null) {
      view.onSectionsUpdated(sectionId, sections);
    }
  }

  private SystemMessageList sortDiscussions(final SystemMessageList list) {
    list.sort(sortOption.getComparator());
    return list;
  }

  private SystemMessageList sortForumThreads(final SystemMessageList forumThreads) {
    forumThreads.sort(sortOption.getComparator());
    return forumThreads;
  }

  /**
   * Returns TRUE only so the method can act as a zip source. Null player or alliance data is
   * skipped.
   */
  private Boolean storePlayersAndAlliances(final BkServerInboxData data) {
    final int playerId = session.getPlayer().getId();
    if (data.players != null) {
      session.getDatabase().addPlayers(playerId, data.players);
    }
    if (data.alliances != null) {
      session.getDatabase().updateAlliances(playerId, data.alliances);
    }
    return Boolean.TRUE;
  }

  /**
   * Unlike reportError, this drops the error silently when no view is attached.
   */
  private void reportErrorOnly(final Throwable error) {
    final DialogView view = inboxView;
    if (view != null) {
      view.onFailure(error);
    }
  }

  /**
   * The loading flag is cleared here only while a view is attached. The doFinally in applyInbox
   * clears it in every case.
   */
  private Boolean onCountsLoaded(final BkServerInboxCounts counts,
      final List allianceReports) {
    final AllianceScreenView view = inboxView;
    if (view != null) {
      view.showList(allianceReports, counts.allianceReportCount);
      loading.set(false);
    }
    return Boolean.TRUE;
  }

  /**
   * Shows at most the first three notes together with the full count. For example, with five notes
   * the view gets three items and the count 5. Nothing is shown unless the notepad feature flag is
   * set.
   */
  private Boolean showNotepad(final List lastNote) {
    final AllianceScreenView view = inboxView;
    final DefaultValues d = defaults;
    if (view != null && d != null && d.featureNotepadToMessagesAndroid) {
      view.showItems(CollectionsKt.take(lastNote, 3), lastNote.size());
    }
    return Boolean.TRUE;
  }

  private void clearView(final Boolean loadEvent) {
    final AllianceScreenView view = inboxView;
    if (view != null) {
      view.clear();
    }
  }

  private void showInbox(final InboxCounter gameOrderList,
      final Boolean allianceChanged) {
    if (inboxView != null) {
      inboxView.showInbox(gameOrderList, ascending.get());
    }
  }

  private void handleLoadError(final Throwable error) {
    if (inboxView != null) {
      inboxView.showError(error);
    }
  }

  /**
   * Zip combiner. It renders system messages, favourite and other discussions, favourite and other
   * forum threads, report counts and the alliance help date, in that order. It returns TRUE so the
   * chain continues.
   */
  private Boolean showInboxContent(final InboxCounter gameOrderList,
      final BkServerInboxCounts counts, final BkServerInbox unreadInfo,
      final SystemMessageList systemMessages, final SystemMessageList allianceGroups,
      SystemMessageList allianceForumThreads, final Boolean playerUpdated) {
    final AllianceScreenView view = inboxView;
    if (view != null) {
      final DefaultValues d = defaults;
      final boolean delete = d != null && d.featureDeleteMessagesAndroid;
      view.showUnit(systemMessages, gameOrderList.getUnreadSystemMessages(),
          counts.systemMessageCount, delete);

      // Null discussions fail both predicates, so they appear in neither the favourite list nor
      // the regular list.
      if (d != null && d.featureFavouriteMessages) {
        final SystemMessageList favorites = allianceGroups.filter(d1 -> isFavorite((Discussion) d1));
        if (!favorites.isEmpty()) {
          view.showUnitList(favorites, gameOrderList.getFilteredUnreadCount(),
              counts.discussionFavoriteCount, delete);
        }
      }

      view.showUnitGrid(allianceGroups.filter(d1 -> isNotFavorite((Discussion) d1)),
          gameOrderList.getUnreadCount(), counts.discussionCount, delete);

      // Moderation controls need both alliance membership and the forum-moderation right.
      final boolean hasForumRights =
          this.session.getPlayer().isInAlliance()
              && this.session.getPlayer().canModerateForum();
      final boolean threadDeleteEnabled = d != null && d.featureDeleteThreadAndroid;
      // Without this flag, favourite threads are not split off and every thread goes to
      // showUnitDetail.
      if (d != null && d.featureFavoriteThreads) {
        final Map<Boolean, List<AllianceForumThread>> favorites =
            allianceForumThreads.groupBy(AllianceForumThread::isFavorite);
        final List<AllianceForumThread> favoriteList = favorites.get(Boolean.TRUE);
        final SystemMessageList favoriteThreads =
            favoriteList != null ? new SystemMessageList(favoriteList) : new SystemMessageList();
        // the remaining, non-favorite threads replace the full thread list
        final List<AllianceForumThread> otherList = favorites.get(Boolean.FALSE);
        allianceForumThreads = otherList != null ? new SystemMessageList(otherList) : new SystemMessageList();
        if (!favoriteThreads.isEmpty()) {
          view.showUnitMenu(
              favoriteThreads,
              gameOrderList.getUnreadFavoriteThreads(),
              counts.favoritesForumThreadCount,
              hasForumRights,
              threadDeleteEnabled);
        }
      }
      view.showUnitDetail(allianceForumThreads, gameOrderList.getUnreadThreads(),
          counts.forumThreadCount, hasForumRights, threadDeleteEnabled);

      view.showMap(gameOrderList.getUnreadReports(), counts.reportCountArray);
      showAllianceHelpDate(unreadInfo);
    }
    return Boolean.TRUE;
  }

  private static Boolean isFavorite(final Discussion discussion) {
    return discussion != null && discussion.isFavorite();
  }

  private static Boolean isNotFavorite(final Discussion discussion) {
    return discussion != null && !discussion.isFavorite();
  }

  /**
   * Read-marking and sorting are moved to the main scheduler because they read session state.
   */
  private Observable<SystemMessageList> prepareThreads(final SystemMessageList list) {
    return Observable.fromCallable(() -> list)
        .map(l -> prepareAllianceReports(l))
        .subscribeOn(hostFragment.main());
  }

  /**
   * A missing section becomes a single empty list. Zip needs one emission from each source, or it
   * would finish without rendering anything.
   */
  private Observable<SystemMessageList> loadForumThreads(final Database database,
      final BkServerInboxData data) {
    if (data.forumThread != null) {
      return database.fetchForumThreads(data.forumThread)
          .toObservable()
          .subscribeOn(hostFragment.computation())
          .flatMap(list -> prepareThreads(list));
    } else {
      return Maybe.<SystemMessageList>just(new SystemMessageList())
          .toObservable();
    }
  }

  /**
   * Sorted on the main thread with the current sort option. A null section yields one empty list
   * for the same zip reason.
   */
  private Observable<SystemMessageList> loadDiscussions(final Database database,
      final BkServerInboxData data) {
    if (data.discussion != null) {
      return database.fetchDiscussions(data.discussion)
          .toObservable()
          .subscribeOn(hostFragment.computation())
          .observeOn(hostFragment.main())
          .map(o -> sortDiscussions(o));
    } else {
      return Maybe.<SystemMessageList>just(new SystemMessageList())
          .toObservable();
    }
  }

  /**
   * Uses the same sort-option comparator as the other sections.
   */
  private Observable<SystemMessageList> loadSystemMessages(final Database database,
      final BkServerInboxData data) {
    if (data.systemMessage != null) {
      return database.fetchSystemMessages(data.systemMessage)
          .toObservable()
          .subscribeOn(hostFragment.computation())
          .observeOn(hostFragment.main())
          .map(o -> sortForumThreads(o));
    } else {
      return Maybe.<SystemMessageList>just(new SystemMessageList())
          .toObservable();
    }
  }

  /**
   * Runs on the main scheduler and emits TRUE once the database is updated.
   */
  private Observable<Boolean> loadPlayersAndAlliances(final BkServerInboxData data) {
    return Observable.fromCallable(() -> storePlayersAndAlliances(data))
        .subscribeOn(hostFragment.main());
  }

  /**
   * Only alliance members get a date. The view receives null when the help member count is zero or
   * below, and the last-change date otherwise.
   */
  private void showAllianceHelpDate(final BkServerInbox unreadInfo) {
    if (session.getPlayer().isInAlliance()) {
      BkDeviceDate deviceDate = null;
      if (unreadInfo.allianceHelpMemberCount > 0) {
        deviceDate = unreadInfo.allianceHelpLastChangeDate;
      }

      if (inboxView != null) {
        inboxView.showDate(deviceDate);
      }
    }
  }

  private Observable<List> loadAllianceReports(final BkServerInboxData data,
      final Boolean changed) {
    return queryAllianceReports(data);
  }

  /**
   * A value of -1 or a null array means the field is absent. If every count is -1 and both arrays
   * are null, the result is false and applyInbox leaves the counter unchanged.
   */
  private boolean hasUnreadData(final BkServerInbox inbox) {
    return inbox.unreadRealDiscussionCount != -1
        || inbox.unreadReportCount != -1
        || inbox.unreadSystemMessageCount != -1
        || inbox.unreadThreadArray != null
        || inbox.unreadFavoriteThreadArray != null;
  }

  private Observable<List> queryAllianceReports(final BkServerInboxData data) {
    // The alliance reports are emitted as one list (empty without reports), so the notepad and
    // final inbox steps run once per load.
    return Observable.just(data.allianceReport != null ? session.getDatabase()
        .sortAllianceReports(data.allianceReport, sortOption.getComparator()) : new ArrayList<>());
  }

  private Observable<List> loadNotepad(final Boolean changed) {
    return loadNotepadSource();
  }

  private Observable<List> loadNotepadSource() {
    return Observable.fromCallable(() -> this.getNoteList());
  }

  /**
   * Does nothing while the session is disconnected. Counts and unread data are applied on every
   * response, even when the flag blocks a new pipeline.
   */
  private void applyInbox(final BkServerInbox inbox) {
    final InboxCounter gameOrderList = session.getAccount();
    if (session.isConnected()) {
      if (hasUnreadData(inbox)) {
        gameOrderList.update(inbox, session.getPlayer().isInAlliance());
      }

      final Database database = session.getDatabase();
      // Missing data or counts become empty instances, so every loader takes its empty branch and
      // counts default.
      final BkServerInboxData data =
          inbox.data != null ? inbox.data : new BkServerInboxData();
      final BkServerInboxCounts counts =
          inbox.counts != null ? inbox.counts : new BkServerInboxCounts();

      // Runs before the loading guard, so the empty-messages check sees every response.
      updateEmptyMessagesReport(counts.discussionCount);

      // The compareAndSet lets only one inbox load run at a time; a response that arrives while
      // loading is true applies counts and unread data but renders nothing. The flag is cleared in
      // onCountsLoaded while a view is attached, and again whenever the load completes, fails or
      // is disposed, so a later load can always start.
      if (loading.compareAndSet(false, true)) {
        // Zip waits for all four sources. The chain then emits alliance reports, shows them with
        // counts, reads notes, shows the notepad and clears the view before showInbox runs on the
        // main scheduler. An error at any step goes to handleLoadError.
        final Disposable disposable =
            Observable.zip(loadSystemMessages(database, data), loadDiscussions(database, data),
                loadForumThreads(database, data),
                loadPlayersAndAlliances(data),
                (systemMessages, allianceGroups, allianceForumThreads, playerUpdated) -> showInboxContent(
                    gameOrderList, counts, inbox, systemMessages, allianceGroups,
                    allianceForumThreads, playerUpdated))
                .flatMap(newInfo -> loadAllianceReports(data, newInfo))
                .map(allianceReports -> onCountsLoaded(counts, allianceReports))
                .flatMap(changed -> loadNotepad(changed))
                .map(lastNote -> showNotepad(lastNote))
                .doOnNext(loadEvent -> clearView(loadEvent))
                .observeOn(hostFragment.main())
                .doFinally(() -> loading.set(false))
                .subscribe(allianceChanged -> showInbox(gameOrderList, allianceChanged), error -> handleLoadError(error));

        DisposableUtils.clear(disposables);
        disposables.add(disposable);
      }
    }
  }

  /**
   * Tracks whether discussions were ever received. The first non-zero count stores true. A later
   * zero count logs a warning and stores false, but the field stays true, so the warning repeats
   * on each empty response until showDefaults rereads the preference.
   */
  private void updateEmptyMessagesReport(final int messageCount) {
    if (hadDiscussions && messageCount == 0) {
      // user should get discussions but for some reason his count of received discussions is 0
      Logger.tag("Inbox").warn("User didn't receive discussions");
      preferences.edit()
          .putBoolean("PREFS_CRASHLYTICS_EMPTY_MESSAGES_REPORT", false)
          .apply();
    } else if (!hadDiscussions && messageCount > 0) {
      hadDiscussions = true;
      preferences.edit()
          .putBoolean("PREFS_CRASHLYTICS_EMPTY_MESSAGES_REPORT", true)
          .apply();
    }
  }

  private void logError(final Throwable error) {
    if (inboxView != null) {
      inboxView.showError(error);
    } else {
      Logger.tag("Inbox")
          .error(error);
    }
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="Inbox abstraction">

  // <editor-fold defaultstate="collapsed" desc="Alert">
  @Override
  public void showAlert(final int sectionId, final String... sectionNames) {
    // Null or empty section names do nothing. Section 0 goes through the refresh runner and then
    // deletes those system messages locally. Any other id fetches and then only notifies the view.
    if (inboxApi != null && !ArrayUtils.isEmpty(sectionNames)) {
      if (sectionId == 0) {
        refreshRunner.refresh(inboxApi, StringUtils.stringArrayToString(sectionNames),
            () -> showSectionsRequest(sectionId, sectionNames));
      } else {
        loadRunner.fetchUser(inboxApi, StringUtils.stringArrayToString(sectionNames),
            () -> showSections(sectionId, sectionNames));
      }
    }
  }

  private void showSectionsRequest(final int sectionId, final String[] sectionNames) {
    loadSections(sectionId, sectionNames);
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="Load section">

  private void loadSections(final int sectionId, String... sectionNames) {
    // Cancels any running load before deleting, and reports the sections as loaded only after the
    // deletion completes on the io scheduler.
    DisposableUtils.clear(disposables);
    disposables.add(session.getDatabase()
        .deleteSystemMessages(sectionNames)
        .subscribeOn(hostFragment.io())
        .subscribe(() -> showSectionsLoaded(sectionId, sectionNames), error -> logError(error)));
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="Loading">
  @Override
  public void setLoading(boolean requestPosts) {
    // requestPosts selects the request handler. A missing factory or handler sends nothing.
    // Success goes to applyInbox, and failure goes only to an attached view.
    if (inboxApi != null) {
      final ServerRequestHandler serverRequestHandler =
          inboxApi.getRequestHandler(requestPosts);

      if (serverRequestHandler != null) {
        requestRunner.onResponse(serverRequestHandler, 5, this::applyInbox,
            this::reportErrorOnly);
      }
    }
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="Defaults">
  @Override
  public void showDefaults(final DefaultValues defaults,
      final GameSession gameSession,
      final PreferenceStore prefs, final NoteStore list) {
    // The old container is cleared before a new one replaces it, so its subscriptions are disposed
    // rather than orphaned.
    DisposableUtils.clear(disposables);
    this.disposables = new CompositeDisposable();
    this.defaults = defaults;
    this.session = gameSession;
    this.hadDiscussions =
        prefs.getBoolean("PREFS_CRASHLYTICS_EMPTY_MESSAGES_REPORT", false);
    this.preferences = prefs;
    this.noteSource = list;

    // The notification cache is cleared only for a connected session whose player is in an
    // alliance.
    if (session.isConnected() && session.getPlayer().isInAlliance()) {
      session.getDatabase().getNotificationCache().clear();
    }

    setLoading(true);
  }
  // </editor-fold>

  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="Options Menu actions">
  @Override
  public void toggleSortOrder() {
    // Flips the order and reloads through the default request handler (requestPosts false).
    ascending.set(!ascending.get());
    setLoading(false);
  }
  // </editor-fold>

  @Override
  public void onDestroyView() {
    // Disposes pending work and detaches the view. Later callbacks see a null view and skip
    // rendering.
    DisposableUtils.clear(disposables);
    this.inboxView = null;
  }

  @Override
  public void showAlliance(final AllianceReport report) {
    if (inboxView != null) {
      // The alliance id is -1 when the session is disconnected.
      AllianceReportHelper.handleReport(this.inboxView, report, contentHelper, inboxApi,
          session.isConnected() ? session.getPlayer()
              .getAlliance()
              .getId() : -1, session, inboxView::showEmpty);
    }
  }

  @Override
  public void showMessages(final boolean showRefreshEvent, String... sectionName) {
    // The current session is captured in s, so the retry callback deletes threads from the session
    // that was active when the request started.
    if (session != null && inboxApi != null && !ArrayUtils.isEmpty(sectionName)) {
      final GameSession s = session;
      dataLoader.loadPosts(inboxApi, StringUtils.stringArrayToString(sectionName),
          () -> retryLoad(s, sectionName, showRefreshEvent));
    }
  }

  @Override
  public void setSortOption(final int sortOptionIndex) {
    // Stores the option and reloads, so every comparator used by the pipeline picks up the new
    // order.
    sortOption = MessagesSort.SortOption.fromIndex(sortOptionIndex);
    setLoading(false);
  }

  @Override
  public void showAllianceDetail(final AllianceReport report,
      final ResultCallback onAllianceLoaded) {
    // Without a request factory the alliance is not loaded and the callback is never invoked.
    if (inboxApi != null) {
      actionRunner.loadAlliance(inboxApi, report, onAllianceLoaded);
    }
  }

  // <editor-fold defaultstate="collapsed" desc="Lifecycle">

  @Override
  public void onResult(final RxNetHandlerFactory factory) {
    // Required before any request can be sent. Until then setLoading, showAlert, showMessages and
    // showAllianceDetail do nothing.
    inboxApi = factory;
  }

  @Override
  public void attachObserver(MvpView view) {
    // The view is cast, so it must be an AllianceScreenView.
    setView((AllianceScreenView) view);
  }

  public void setView(AllianceScreenView inboxView) {
    this.inboxView = inboxView;
  }


  // </editor-fold>
}
