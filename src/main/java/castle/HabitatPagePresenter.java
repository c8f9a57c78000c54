package castle;

import app.attack.CountryBenefitHelper;
import app.net.parse.RxNetHandlerFactory;
import events.ReservationChangedEvent;
import mvp.MvpView;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Habitable;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.ReservationEntry;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry;
import com.dorrefen.bk.ui.game.castle.map.MenuActions;

import org.greenrobot.eventbus.EventBus;

/**
 * Presenter of one castle reservation entry. Each render clears the view's rows (hideLoading),
 * adds them in display order (habitat info, the reserving player, the management options, the
 * withdraw row, the other entries of the habitat) and shows them (showLoading). The management
 * options set the entry's status (1 accepted, 2 taken) or delete it; each request re-renders on
 * success, and a deleted entry closes the screen.
 */
class HabitatPagePresenter implements CastleMenuView {
  private final CyvoTix requests = new ReservationNetworkRequests();

  private HabitatDetailsView view;
  private RxNetHandlerFactory handlerFactory;
  private Session session;
  private DefaultValues defaults;
  private Worlds worlds;
  private ReservationEntry entry;

  @Override
  public void showHabitatMenu(Session session, GameSession2 gameSession, Worlds worlds,
      ReservationEntry reservationEntry) {
    this.session = session;
    this.defaults = gameSession.getDefaultValues();
    this.worlds = worlds;
    this.entry = reservationEntry;
    render();
    PublicHabitat habitat = reservationEntry.getHabitat();
    if (handlerFactory != null && habitat != null) {
      // The habitat's details (owner, points) are fetched once and shown again when they arrive.
      requests.requestHabitatInformation(handlerFactory, habitat.getId2(), this::render);
    }
  }

  private void render() {
    if (view == null || entry == null || session == null || !session.isConnected()) {
      return;
    }
    Player2 player = session.getPlayer();
    PublicHabitat habitat = entry.getHabitat();
    view.hideLoading();
    if (habitat != null) {
      RegionCountry country = defaults != null && defaults.featureCountry
          ? CountryBenefitHelper.Companion.findCountryForHabitat(session, habitat) : null;
      boolean copyAll = defaults != null && defaults.featureCopyAllInHabitatView;
      view.showHeroDetails(player, null, null, null, country, copyAll);
    }
    view.showPlayerInfo(player);
    view.showAllianceMember(player);
    if (habitat != null) {
      view.showPublicHabitat(habitat, entry.isAccepted());
    }
    view.showPlayerMenu(player);
    view.showPlayerSettings(player);
    view.showLoading();
  }

  private int reservingPlayerId() {
    Player reserving = entry.getPlayerBuilding();
    return reserving != null ? reserving.getId() : -1;
  }

  private void onStatusChanged() {
    EventBus.getDefault().post(new ReservationChangedEvent());
    render();
  }

  private void onDeleted() {
    EventBus.getDefault().post(new ReservationChangedEvent());
    if (view != null) {
      view.close();
    }
  }

  /** Sets the entry's status to accepted (1). */
  @Override
  public void refreshCastleMap() {
    if (handlerFactory != null && entry != null) {
      requests.changeStatusAccepted(handlerFactory, entry.getReservationId(), reservingPlayerId(), this::onStatusChanged);
    }
  }

  /** Sets the entry's status to taken (2). */
  @Override
  public void onMenuClosed() {
    if (handlerFactory != null && entry != null) {
      requests.changeStatusTaken(handlerFactory, entry.getReservationId(), reservingPlayerId(), this::onStatusChanged);
    }
  }

  /** Deletes the entry (withdraw or release), then closes the screen. */
  @Override
  public void hideMenu() {
    if (handlerFactory != null && entry != null) {
      requests.deleteReservation(handlerFactory, entry, this::onDeleted);
    }
  }

  /** The copy-link items of the habitat row: the habitat, its owner or the owner's alliance. */
  @Override
  public void setMenuActions(MenuActions action) {
    if (view == null || worlds == null || entry == null || entry.getHabitat() == null) {
      return;
    }
    PublicHabitat habitat = entry.getHabitat();
    Player owner = habitat.getCurrentPlayer();
    Habitable target = null;
    if (action == MenuActions.COPY_HABITAT_LINK) {
      target = habitat;
    } else if (action == MenuActions.COPY_PLAYER_LINK) {
      target = owner;
    } else if (action == MenuActions.COPY_ALLIANCE_LINK) {
      target = owner != null ? owner.getAlliance() : null;
    }
    if (target != null) {
      view.showWorldState(worlds, target);
    }
  }

  @Override
  public void onResult(RxNetHandlerFactory factory) {
    this.handlerFactory = factory;
  }

  @Override
  public void attachObserver(MvpView view) {
    this.view = (HabitatDetailsView) view;
  }

  @Override
  public void onDestroyView() {
    this.view = null;
  }
}
