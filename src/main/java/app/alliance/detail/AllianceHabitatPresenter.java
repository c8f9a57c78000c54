/*
 * Presents one alliance on the detail screen and re-renders it after each network action.
 * bindHabitat stores the session, defaults and alliance id, and rebuilds the
 * CombinedAllianceModel. It then either renders at once or first asks CyvoTix to load the
 * alliance. Every action method sends its request through CyvoTix with a completion that calls
 * updateAllianceLeader, which re-reads the alliance and redraws the screen. The screen and network
 * host are injected through setView/attachObserver and onResult. onDestroyView drops the screen,
 * clears the loaded flag and releases the model.
 */
package app.alliance.detail;

import android.util.Pair;

import mvp.MvpView;

import app.combined.CombinedAllianceModel;
import app.net.parse.RxNetHandlerFactory;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.RankTable;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.view.BkValuesView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import events.AllianceChangedEvent;

class AllianceHabitatPresenter implements HabitatView {

  private HabitatScreen view;
  private CombinedAllianceModel helper;
  private RxNetHandlerFactory host;

  /**
   * All requests, including the initial load, go through AllianceNetworkRequests, and each gets a
   * completion that re-renders this screen.
   */
  private final CyvoTix actions = new AllianceNetworkRequests();

  private Database habitatList;
  private Alliance alliance;
  private Session playerInfo;
  private DefaultValues defaults;
  private int allianceId;
  /**
   * Set when a load request is started, so later bindHabitat calls render directly instead of
   * requesting again; only onDestroyView resets it.
   */
  private boolean loaded;

  /**
   * Shared completion for every request: re-renders without scrolling, then shows the leader
   * contact control only when defaults exist and enable that feature.
   */
  private void updateAllianceLeader() {
    refresh(false);
    if (view != null) {
      view.setLeaderVisible(defaults != null && defaults.featureContactAllianceLeader);
    }
  }

  /**
   * This is the completion for accepting an invitation. It posts an AllianceChangedEvent before re-rendering the
   * screen.
   */
  private void onInvitationAccepted() {
    AllianceChangedEvent event = new AllianceChangedEvent();
    // Sticky posting keeps the event available to subscribers that register after it is sent.
    EventBus.getDefault().postSticky(event);
    updateAllianceLeader();
  }

  @Override
  public void refresh(boolean isFirstLoading) {
    if (view != null) {
      // The alliance is looked up again on each call, so data that a finished request wrote to the
      // database is picked up.
      alliance = habitatList.getAlliance(allianceId);
      // Nothing is drawn until both the alliance and the session are present; the screen keeps
      // whatever it showed before.
      if (alliance != null && playerInfo != null) {
        Player2 player = playerInfo.getPlayer();

        int myRegionCount = alliance.getOwnedRegions().length;
        int regionCount = alliance.getRegionCountries().length;

        // Loading is shown before the sections are filled and content is shown after the last one,
        // so the sections are swapped in together.
        view.showLoading();
        view.showHabitatDetails(playerInfo, player, alliance, buildTypeCounts(alliance));
        if (defaults != null && defaults.featurePlayerAllianceProfileRedesign) {
          view.showProfile(alliance);
        }
        RankTable.Rank myCountry = alliance.getRegionRanking();
        Pair<RankTable.Rank, Integer> countryRank = alliance.getCountryRanking(playerInfo.getDatabase());

        // Without a country ranking the best region is passed as null and the active player count
        // as 0.
        RankTable.Rank bestRegion = countryRank != null ? countryRank.first : null;
        int activePlayerCount = countryRank != null ? countryRank.second : 0;

        view.showTypeCounts(playerInfo, alliance, myRegionCount, regionCount, myCountry, bestRegion, activePlayerCount);
        view.showAllianceHeader(alliance);
        view.showPlayerInfo(player, alliance);
        view.showDescription(player, alliance);
        view.showUnitsTable(player, alliance);
        view.showContent();

        // Only the first load scrolls, so a re-render after an action keeps the user's scroll
        // position.
        if (isFirstLoading) {
          view.scrollToTop();
        }
      }
    }

  }

  @Override
  public void showOwnershipState() {
    if (alliance != null && view != null) {
      // No leader ids gives the empty state; the current player among the leaders gives the own
      // state; any other case shows no access for this alliance id.
      if (ArrayUtils.isEmpty(alliance.getLeaderIds())) {
        view.showEmptyState();
      } else if (ArrayUtils.contains(alliance.getLeaderIds(), habitatList.getCurrentPlayerId()))
        view.showOwnState();
      else
        view.showNoAccess(allianceId);
    }
  }

  @Override
  public void attachObserver(MvpView observer) {
    setView((HabitatScreen) observer);
  }

  @Override
  public void onDestroyView() {
    // Clearing the view stops later completions from drawing, and resetting loaded makes the next
    // bind request the alliance again.
    view = null;
    loaded = false;
    if (helper != null) {
      helper.release();
      helper = null;
    }
  }


  @Override
  public void onAllianceUpdated(Alliance alliance) {
    // Ignored until bindHabitat has created the model.
    if (helper != null) {
      helper.update(alliance);
    }
  }

  @Override
  public void declineInvitation(int allianceId) {
    actions.declineInvitation(host, allianceId, () -> updateAllianceLeader());
  }

  @Override
  public void bindHabitat(Session session, DefaultValues defaults, int allianceId) {
    habitatList = session.getDatabase();
    playerInfo = session;
    this.defaults = defaults;
    this.allianceId = allianceId;
    alliance = habitatList.getAlliance(allianceId);
    // The previous model is released before it is replaced. The new one gets the host and view set
    // at this moment, so onResult and setView should come first.
    if (helper != null) {
      helper.release();
    }
    helper = new CombinedAllianceModel(this.defaults, session, host, view);

    // Data counts as already loaded only when the alliance is full and has a description; e.g. a
    // full alliance without a description still triggers a request.
    boolean isAlreadyLoaded = alliance != null && alliance.isFull() && alliance.hasDescriptionSet();

    if (isAlreadyLoaded || loaded) {
      // With loaded set but no alliance in the database, the screen is cleared instead of
      // rendered.
      if (alliance == null) {
        if (view != null) {
          view.clearContent();
          return;
        }
      }
      updateAllianceLeader();
      if (view != null && alliance != null) {
        view.scrollToTop();
      }
    } else {
      // The flag is set before the request starts, so a repeated bind while it is pending does not
      // send it twice.
      loaded = true;
      actions.loadAllianceInformation(host, allianceId, () -> {
        updateAllianceLeader();
        if (view != null && alliance != null) {
          view.scrollToTop();
        }
      });
    }
  }

  @Override
  public void applyToAlliance(int allianceId) {
    actions.applyToAlliance(host, allianceId, () -> updateAllianceLeader());
  }

  public void setView(HabitatScreen view) {
    this.view = view;
  }

  @Override
  public void requestSharing(String allianceId) {
    actions.requestSharing(host, allianceId, () -> updateAllianceLeader());
  }

  @Override
  public void revokeApplication(int allianceId) {
    actions.revokeApplication(host, allianceId, () -> updateAllianceLeader());
  }

  @Override
  public void acceptInvitation(int allianceId) {
    actions.acceptInvitation(host, allianceId, () -> onInvitationAccepted());
  }

  @Override
  public void acceptSharing(String sharingId) {
    actions.acceptSharing(host, sharingId, () -> updateAllianceLeader());
  }

  @Override
  public void deleteSharing(String sharingId) {
    actions.deleteSharing(host, sharingId, () -> updateAllianceLeader());
  }

  @Override
  public void onResult(RxNetHandlerFactory observer) {
    // Host passed to every CyvoTix request and to the model built in bindHabitat.
    this.host = observer;
  }

  private ArrayList buildTypeCounts(Alliance alliance) {
    // Only positive counts become items, in the order castle, fortress, city, metropolis; e.g. 3
    // castles, 0 fortresses and 2 cities give two items.
    ArrayList counts = new ArrayList();
    int castles = alliance.getHabitatCount(PublicHabitat.Type.PublicType.CASTLE);
    if (castles > 0) counts.add(new BkValuesView.ValueItem().setNameRes(StringIds.castles).setIcon2(DrawableIds.castle)
        .setTextResAlt(castles).setTooltipRes(StringIds.castles));

    int fortresses = alliance.getHabitatCount(PublicHabitat.Type.PublicType.FORTRESS);
    if (fortresses > 0) counts.add(new BkValuesView.ValueItem().setNameRes(StringIds.fortresses).setIcon2(DrawableIds.fortress)
        .setTextResAlt(fortresses).setTooltipRes(StringIds.fortresses));

    int cities = alliance.getHabitatCount(PublicHabitat.Type.PublicType.CITY);
    if (cities > 0) counts.add(new BkValuesView.ValueItem().setNameRes(StringIds.cities).setIcon2(DrawableIds.city).
        setTextResAlt(cities).setTooltipRes((StringIds.cities)));

    int metropolis = alliance.getHabitatCount(PublicHabitat.Type.PublicType.METROPOLIS);
    if (metropolis > 0) counts.add(new BkValuesView.ValueItem().setNameRes(StringIds.metropolises).setIcon2(DrawableIds.metropolis).
        setTextResAlt(metropolis).setTooltipRes(StringIds.metropolises));
    return counts;
  }
}
