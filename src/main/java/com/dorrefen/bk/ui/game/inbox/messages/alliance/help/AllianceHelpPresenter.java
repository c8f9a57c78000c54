package com.dorrefen.bk.ui.game.inbox.messages.alliance.help;

import app.callback2.Action;
import app.alliance.help.AllianceRequests;
import app.alliance.help.NetworkAllianceRequests;
import mvp.MvpView;
import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.AllianceHelpPlayer;
import com.dorrefen.bk.model.AllianceHelpSorting;
import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.GameSession;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.concurrent.atomic.AtomicBoolean;

/** Presenter for Overall Alliance Help screen. Handles the list of {@link AllianceHelpPlayer}. */
public class AllianceHelpPresenter implements AllianceHelpController {

  /**
   * Network connection instance for handling network requests.
   */
  private RxNetHandlerFactory connection;

  /**
   * List of players participating in the alliance help session.
   */
  Players<AllianceHelpPlayer> players;

  /**
   * Instance of the current game session related to messages.
   */
  private Session message;

  /**
   * Indicates whether the view shows the already-helped notice.
   */
  private boolean playerHelped;

  /**
   * Instance representing the player associated with the current game session.
   */
  private Player2 player;

  /**
   * Instance of Database used for operations related to the alliance.
   */
  private Database alliance;

  /**
   * View interface for displaying information related to alliance help.
   */
  private AllianceHelpView view;

  /**
   * Ascending order flag indicating the current order of items.
   */
  private final AtomicBoolean ascending =
      new AtomicBoolean(AllianceHelpSorting.SortingPreferences.isSortingOrderAscending());

  /**
   * Current sorting criteria, initially read from the stored sorting preferences.
   */
  private AllianceHelpSorting.Sorting sorting = AllianceHelpSorting.SortingPreferences.getSorting();

  /**
   * Loader interface for help requests.
   */
  AllianceRequests loader = new NetworkAllianceRequests();

  /**
   * Required points to help a player.
   */
  private int requiredPointsToHelp;

  /**
   * Can help determines if player have enough points to help.
   */
  private boolean canHelp;

  @Override
  public void onResult(RxNetHandlerFactory connection) {
    this.connection = connection;
  }

  @Override
  public void attachObserver(MvpView observer) {
    this.setView((AllianceHelpView) observer);
  }

  @Override
  public AllianceHelpSorting.Sorting getSorting() {
    return sorting;
  }

  public void setView(AllianceHelpView view) {
    this.view = view;
  }

  /**
   * Keeps only the players whose help is in progress.
   */
  private Players<AllianceHelpPlayer> filterVisiblePlayers(Players<AllianceHelpPlayer> updatedPlayers) {
    Players<AllianceHelpPlayer> helpSlots = new Players<>();

    for (AllianceHelpPlayer dbPl : updatedPlayers) {
      if (dbPl.isHelpInProgress()) {
        helpSlots.add(dbPl);
      }
    }

    return helpSlots;
  }

  @Override
  public void onDestroyView() {
    view = null;
  }

  /**
   * Refreshes the UI with the current player data.
   * This method clears the view, adds the notices and the player list,
   * and refreshes the displayed content.
   */
  private void refreshView() {
    if (view != null) {
      BkDeviceDate syncDate =
          message == null ? null : message.getLastSyncDate();

      view.clear();
      if (playerHelped) {
        view.showAlreadyHelped();
      }
      // The free help notice appears only when the player has enough points and the list holds
      // someone other than the player. For example, a single entry with the player's own id gives
      // no notice.
      if (canHelp
          && players != null
          && !players.isEmpty()
          && (players.size() > 1 || players.get(0).getId() != player.getId())) {
        AllianceHelpPlayer requester = findLatestOpenRequester();
        boolean hasOthers = hasOtherOpenRequests();
        view.showFreeHelpNotice(requester, syncDate, hasOthers);
      }

      if (players != null) {
        // The list is passed even when empty; only a null list, before the first load, skips it.
        view.showPlayers(players, sorting, syncDate, player.getId(), canHelp, requiredPointsToHelp);
      }

      view.refresh();
    }
  }

  /**
   | Checks whether there are other open help requests besides the current player's request.
   */
  private boolean hasOtherOpenRequests() {
    // Help state 0 is counted as an open request here, and the player's own entry is excluded.
    int count = 0;
    if (players != null) {
      for (AllianceHelpPlayer p : players) {
        if (p.getHelpState() == 0
            && p.getId() != player.getId()) {
          count++;
        }
      }
    }
    return count > 0;
  }

  /**
   * Finds the open requester whose free help timer ends last.
   *
   * @return the open requester with the latest free help timer end
   */
  private AllianceHelpPlayer findLatestOpenRequester() {
    // Returns null when no open requester has a free timer end, and the notice must accept that.
    // On equal end times the first one in list order wins, because after() is strict.
    AllianceHelpPlayer latest = null;
    if (players != null) {
      for (AllianceHelpPlayer p : players) {
        if (p.getHelpState() == 0
            && p.getFreeTimerEnd() != null
            && (latest == null || p.getFreeTimerEnd().after(latest.getFreeTimerEnd()))) {
          latest = p;
        }
      }
    }
    return latest;
  }

  /** Show payment dialog for a specified player and the amount of points to pay. */
  private void showPaymentConfirmation(AllianceHelpPlayer player,
                                       BkServerResponse response) {
    if (view == null) {
      return;
    }

    // With no request information there is nothing to confirm, so no dialog and no paid request
    // follow: the help is done, and the list shows it.
    if (response == null || response.requestInformation == null) {
      onHelpDone(player);
      return;
    }

    int paymentAmount = response.requestInformation.paymentAmount;
    String habitatName = response.requestInformation.habitatName;
    if (habitatName == null) {
      // An empty name is used so the dialog never receives null.
      habitatName = "";
    }
    view.showPaymentDialog(paymentAmount,
        habitatName,
        player.getName(),
        () -> sendPaidHelp(player, paymentAmount));
  }

  /**
   | Executes an action after refreshing player data.
   */
  private void refreshThenRun(Action after) {
    reloadPlayers();
    if (after != null) {
      after.call();
    }
  }

  /**
   * Fetches alliance help data from the server and updates the UI.
   *
   * @param afterUpdate Callback to execute after data is fully loaded.
   */
  private void fetchAllianceHelp(Action afterUpdate) {
    // player.getAlliance() is dereferenced below, so both guards must hold. Before setMessage the
    // call is a silent no-op and afterUpdate never runs.
    if (connection == null || player == null) {
      return;
    }
    loader.requestAllianceInfo(
        connection,
        player.getAlliance().getId(),
        player.getId(),
        () -> refreshThenRun(afterUpdate));
  }

  /**
   * Finds if the player is resolved
   *
   * @param p - which player to check
   * @return yes or a no
   */
  private boolean isResolved(AllianceHelpPlayer p) {
    return p.getHelpState() == 2;
  }

  /**
   * Updates the display name currently selected player in the UI.
   * playerIdToSelect is passed when the user clicks on the respective player.
   */
  private void updateSelection(AllianceHelpPlayer playerIdToSelect) {
    AllianceHelpPlayer selected = null;
    // With no explicit pick, the first resolved player (help state 2) in the current sort order is
    // chosen.
    if (playerIdToSelect == null && players != null) {
      for (AllianceHelpPlayer p : players) {
        if (isResolved(p)) {
          selected = p;
          break;
        }
      }
    }
    else if (players != null
        && players.contains(playerIdToSelect)
        && isResolved(players.findById(playerIdToSelect.getId()))) {
      // The list's entry, loaded after the help, not the one the player tapped before it.
      selected = players.findById(playerIdToSelect.getId());
    }

    if (view != null) {
      if (selected != null) {
        view.showPlayerName(selected.getName());
      } else if (players.isEmpty()) {
        view.showEmpty();
      } else {
        view.showSelectPlayer();
      }
    }
  }

  /**
   * Rebuilds the list of players from the alliance data, or starts
   * loading the help requests if there is no list yet.
   */
  private void reloadPlayers() {
    Players<AllianceHelpPlayer> updated = new Players<>(0);
    // The first call only creates an empty list and starts a fetch. The fetch callback comes back
    // here and takes the else branch, so the data is built on the second pass.
    if (players == null) {
      players = new Players(0);
      reloadHelpRequests();
    } else {
      updated.addAll(alliance.getAllianceHelpPlayers());
      AllianceHelpPlayer selected = updated.findById(player.getId());
      // The already-helped notice is driven by the player's own entry, and is looked up before
      // filtering removes players without help in progress.
      playerHelped = (selected != null && selected.canRequestHelp());
      players = filterVisiblePlayers(updated);
      // Re-applying the sort keeps the new list in the chosen order and also redraws the view.
      setSorting(sorting);
    }
  }

  @Override
  public void requestHelp(AllianceHelpPlayer player) {
    if (connection == null) {
      return;
    }
    // An amount of -1 marks the first, unpaid attempt. The server's response may then trigger the
    // payment dialog, which resends the request with the real amount.
    loader.requestAllianceEvent(
        connection,
        player.getId(),
        -1,
        response -> showPaymentConfirmation(player, (BkServerResponse) response),
        () -> onHelpDone(player));
  }

  /**
   * Refreshes the selected player's information and updates the UI.
   */
  private void onHelpDone(AllianceHelpPlayer player) {
    refreshSelectedPlayer(player);
  }

  /**
   * Sends a paid help request with the specified amount.
   */
  private void sendPaidHelp(AllianceHelpPlayer player, int amount) {
    // No connection check here. This is only reached from the payment dialog after requestHelp has
    // already passed that check.
    loader.requestAllianceEvent(
        connection,
        player.getId(),
        amount,
        response -> onRequestDone((BkServerResponse) response),
        () -> onPaidHelpDone(player));
  }

  /**
   * Handles the completion of a paid help request and refreshes player data.
   */
  private void onPaidHelpDone(AllianceHelpPlayer player) {
    refreshSelectedPlayer(player);
  }

  /**
   * Handles the completion of a help request and reloads outstanding requests.
   */
  private void onRequestDone(BkServerResponse reseponse) {
    reloadHelpRequests();
  }

  /**
   * Refreshes the information of the selected player by fetching updated data.
   */
  private void refreshSelectedPlayer(AllianceHelpPlayer before) {
    fetchAllianceHelp(() -> showPlayer(before));
  }

  @Override
  public void setSorting(AllianceHelpSorting.Sorting sorting) {
    // The direction comes from the shared flag, so the sorting object passed in always ends up
    // with the stored direction, not its own.
    sorting.setAscending(ascending.get());
    this.players = players == null ? null : players.sorted(sorting);
    this.sorting = sorting;
    AllianceHelpSorting.SortingPreferences.setSorting(sorting);
    refreshView();
  }

  /**
   * Shows the details of the selected player.
   */
  private void showPlayer(AllianceHelpPlayer player) {
    updateSelection(player);
  }

  @Override
  public void loadHelpData() {
    if (connection == null) {
      return;
    }
    loader.requestAllianceList(connection,
        () -> reloadHelpRequests(),
        () -> refreshSelection());
  }

  /**
   * Refreshes the currently selected player.
   */
  private void refreshSelection() {
    refreshSelectedPlayer(null);
  }

  /**
   * Reloads the alliance help requests.
   */
  private void reloadHelpRequests() {
    fetchAllianceHelp(null);
  }


  @Override
  public void reloadHelpList() {
    if (connection == null || player == null) {
      return;
    }
    loader.requestAllianceMembers(
        connection,
        player.getId(),
        () -> reloadHelpRequests());
  }

  @Override
  public void toggleSortOrder() {
    // The flag is flipped and stored first, because setSorting reads it back.
    boolean newAscending = !ascending.get();
    ascending.set(newAscending);
    AllianceHelpSorting.SortingPreferences.setSortingOrderAscending(newAscending);
    setSorting(sorting);
  }


  @Override
  public void setMessage(Session m) {
    this.message = m;
    // m must not be null, and its player must not be null either, since hasHelpPoints is called on
    // it below.
    this.player = message.getPlayer();
    this.alliance = m.getDatabase();
    // Clearing the list forces reloadPlayers into its first-load path, so a new session always
    // fetches fresh data.
    this.players = null;

    this.requiredPointsToHelp =
        GameSession2
          .getInstance().getDefaultValues().allianceHelpRequiredPointsToHelp;
    this.canHelp =
        player.hasLevelAtLeast(requiredPointsToHelp);

    reloadPlayers();
  }
}
