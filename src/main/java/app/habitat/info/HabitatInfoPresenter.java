/*
 * Drives a habitat detail screen for one target habitat, seen from the player's selected own
 * habitat and an optional pending transit (a troop/resource pair plus a request type). load()
 * stores the session, model and habitats, then refreshTransits() zips five background modifier-id
 * lookups. Those ids rebuild transitQueue, after which the troop, transit and region data are
 * recomputed and refreshView() rebuilds every view section and action button on the main
 * scheduler. Network actions go through transitCallbacks, which onResult() supplies; the request
 * methods skip their work while it is null. A one-second timer keeps the spear button current, and
 * onDestroyView() drops the view and disposes both subscriptions.
 */
package app.habitat.info;

import android.content.Context;
import android.util.Pair;
import android.util.SparseIntArray;

import app.dranonix.DranoNixHelper;
import app.attack.CountryBenefitHelper;
import app.callback2.Action;
import app.callback2.ResultCallback;
import app.combat.NetworkTransitRequests;
import app.combat.TransitRequests;
import app.support.GameSession;
import app.support.StringIds;
import dialog.DialogArgs;
import app.errors.DateFormatter;
import app.errors.SchedulerProvider;
import app.net.parse.RxNetHandlerFactory;
import events.DataPatchEvent;
import app.log.Logger;
import app.model.collections.GameModel;
import app.model.collections.ModifierList;
import mvp.MvpView;
import app.presenter.dialog.ArchitectFactory;
import app.presenter.dialog.ArchitectPresenter;
import app.presenter.dialog.ArchitectDialogSelector;
import app.presenter.dialog.ItemBinder;
import rxutil.DisposableUtils;
import app.sectionlist.BuyHabitatFactory;
import app.sectionlist.BuyHabitatPresenter;
import app.sectionlist.SectionChangeCallback;
import app.sectionlist.SectionTaskCallbacks;
import app.transit.AttackRequest;
import app.transit.DefenseRequest;
import app.transit.SpyRequest;
import app.transit.TransitRequest;
import app.transit.TransportRequest;

import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.engine.net.ClientCommand;
import com.dorrefen.bk.engine.net.RequestInformation;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.sound.SoundManager;
import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.HeroState;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.habitat.HabitatCollection;
import com.dorrefen.bk.model.habitat.HabitatMap;
import com.dorrefen.bk.model.habitat.HabitatResourceMap;
import com.dorrefen.bk.model.habitat.HabitatUnitGroup;
import com.dorrefen.bk.model.habitat.HabitatUnitList;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.ReservationEntry;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.habitat.TransitList;
import com.dorrefen.bk.model.server.BkRegionInfo;
import com.dorrefen.bk.model.server.BkServerHabitat;
import com.dorrefen.bk.model.server.BkServerHabitatInfoResponse;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.Hero;
import com.dorrefen.bk.model.server.Modifier;
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry;
import com.dorrefen.bk.ui.game.alliance.regions.buildings.detail.RegionBuildingDetails;
import com.dorrefen.bk.ui.game.castle.CastleActionController;
import com.dorrefen.bk.ui.game.castle.CastleRequestHandler;
import com.dorrefen.bk.ui.game.castle.CastleRequestService;
import com.dorrefen.bk.ui.game.castle.CastleNetworkRequester;
import com.dorrefen.bk.ui.game.castle.CastleNetworkRequests;
import com.dorrefen.bk.ui.game.castle.map.MenuActions;
import com.dorrefen.bk.ui.game.castle.units.TroopType;
import com.dorrefen.bk.ui.main.heroes.details.LordSkillState;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.util.game.BuildTimeUtils;
import com.dorrefen.bk.util.game.GlobalBuildingUtils;
import com.dorrefen.bk.util.game.HabitatUtils;
import com.dorrefen.bk.util.game.SubscriptionUtils;
import com.dorrefen.common.model.BkDeviceDate;

import game.modifiers.HeroSelections;

import regions.RegionViewModel;

import regionsmap.RegionMapDataManager;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

class HabitatInfoPresenter implements HabitatInfoPresenterApi {
    private Context context;
    /**
     * Holds the current modifier/transit load. It is replaced on every refreshTransits call and
     * disposed first, so an older load cannot finish after a newer one and overwrite the sections.
     */
    private CompositeDisposable loadDisposable;
    private Worlds worlds;
    /**
     * Passed unchanged to toggleFabMenu each time the actions are rebuilt.
     */
    private boolean extendedMode;
    private boolean isSupportEnabled;
    private boolean hasTransitFeature;
    /**
     * Set by onFabMenuToggled. While false, the refresh timer filters out its ticks, so the spear
     * button is not updated and the timer cannot complete.
     */
    private boolean isLoaded;
    private ArchitectPresenter attackPresenter;
    private BuyHabitatPresenter supportPresenter;
    /**
     * Subscription of the one-second refresh timer. It is disposed when the timer completes, when
     * it fails, when it restarts and in onDestroyView.
     */
    private Disposable refreshDisposable;
    private HabitatInfoView view;
    private Database habitatRepository;
    private Session playerSession;
    private GameModel gameData;
    private AccountManager accountData;
    private PublicHabitat habitat;
    /**
     * The player's own habitat that transits and distances are measured from. It is replaced by
     * onHabitatClicked, and the modifier lookups in refreshTransits read it.
     */
    private OwnedHabitat selectedHabitat;
    private Player2 player;
    /**
     * Merged and key-sorted transit list built by updateTransits and handed to the movement
     * section.
     */
    private TransitList habitatTransits;
    /**
     * first is the unit amounts and second the resource amounts, both SparseIntArray.
     * normalizeTroops may strip resource keys or set the whole pair to null when the source
     * habitat cannot supply it.
     */
    private Pair troopPair;
    private TransitRequest transitType;
    /**
     * Arrival date of the pending transit, recomputed by updateTroopDate. It keeps its previous
     * value when that method lacks a habitat or troop pair.
     */
    private BkDeviceDate transitDate;
    /**
     * Network session received through onResult. Each request method checks it before sending.
     */
    private RxNetHandlerFactory transitCallbacks;
    private RegionMapDataManager transitResources;
    /**
     * Region model built by updateRegionInfo for the habitat section. It stays at its previous
     * value when no matching region info is found.
     */
    private RegionViewModel habitatTransitMap;
    private final HabitatRequestApi habitatRequests = new HabitatRequests();
    private final CastleRequestService castleRequests = new CastleRequestHandler();
    private final TransitRequests transitRequests = new NetworkTransitRequests();
    private final CastleNetworkRequester transitActions = new CastleNetworkRequests();
    /**
     * Modifiers gathered by applyModifiers. They feed the travel-time calculation in
     * updateTroopDate and the movement section.
     */
    private final ModifierList transitQueue = new ModifierList();
    /**
     * Read once from the GameSession2 singleton when the presenter is constructed, so later
     * changes to that instance's values are not seen here.
     */
    private final DefaultValues defaultValues = GameSession2.getInstance().getDefaultValues();
    /**
     * Info rows produced by buildInfoRows on each refreshView.
     */
    List transitList = new LinkedList<>();
    /**
     * Movement entries built by updateTransits. An empty list together with no hero markers
     * suppresses the movement section when the Transit feature is off.
     */
    private List transitTroops = new ArrayList<>();
    /**
     * Troop entries built by updateTroopLists. An empty list suppresses the troop section.
     */
    private List outgoingTransits = new ArrayList<>();
    /**
     * Source of the io and main schedulers used for every background step and for delivering
     * results to the view.
     */
    private final SchedulerProvider resourceProvider;

    /**
     * Only the schedulers are injected here. All other state arrives through load, onResult and
     * setView/attachObserver.
     */
    HabitatInfoPresenter(SchedulerProvider resourceProvider) {
        this.resourceProvider = resourceProvider;
    }

    /**
     * Runs when the timer completes because a purchase cooldown date now exists. It stops the
     * timer and refreshes the buttons one last time.
     */
    private void onRefreshSuccess() {
        DisposableUtils.dispose(refreshDisposable);
        updateButtons();
    }

    /**
     * The error itself is dropped. The timer is stopped and the buttons are redrawn from the
     * current state.
     */
    private void onRefreshError(Throwable th) {
        DisposableUtils.dispose(refreshDisposable);
        updateButtons();
    }

    private void dismissView() {
        HabitatInfoView habitatInfoView = view;
        if (habitatInfoView != null) {
            habitatInfoView.closeScreen();
        }
    }

    /**
     * Builds the modifier list used for travel times. The five id arrays are concatenated in the
     * order region buildings, global buildings, subscriptions, heroes, country benefits, and each
     * id is looked up in gameData; ids with no match, or any id when gameData is null, are
     * skipped. The banner modifiers are appended last. For example, ids {3}, {}, {}, {7}, {} where
     * 7 is unknown give modifier 3 followed by the banners. The Boolean result only carries the
     * zip result into flatMapCompletable.
     */
    private Boolean applyModifiers(List bannerModifiers, int[] regionBuildingIds, int[] selectedHeroIds,
            int[] countryBenefitIds, int[] globalBuildingIds, int[] subscriptionIds) {
        int[][] idGroups = new int[5][];
        idGroups[0] = regionBuildingIds;
        idGroups[1] = globalBuildingIds;
        idGroups[2] = subscriptionIds;
        idGroups[3] = selectedHeroIds;
        idGroups[4] = countryBenefitIds;
        int[] modifierIds = ArrayUtils.concatAll(idGroups);
        // Cleared first so each refresh replaces the previous set instead of adding to it.
        transitQueue.clear();
        for (int modifierId : modifierIds) {
            GameModel gameModel = this.gameData;
            Modifier modifier;
            if (gameModel != null) {
                modifier = gameModel.modifiers.findById(modifierId);
            } else {
                modifier = null;
            }
            if (modifier != null) {
                transitQueue.addObject(modifier);
            }
        }
        transitQueue.addAllObjects(bannerModifiers);
        return Boolean.TRUE;
    }

    /**
     * The order matters. normalizeTroops may null troopPair and sets transitDate using the
     * transitQueue just rebuilt, updateTransits fills transitTroops, updateTroopLists fills
     * outgoingTransits and updateRegionInfo builds the region model. refreshView reads all of
     * these afterwards.
     */
    private void loadHabitatTransits(TransitList transits) {
        normalizeTroops();
        updateTransits(transits);
        updateTroopLists();
        updateRegionInfo();
    }

    /**
     * Returns the player's next legal free-habitat purchase date for the target's public type. It
     * is null when the habitat, its public type or the session is missing, or when the player has
     * no such date. A non-null result ends the refresh timer and disables reservation on the spear
     * button.
     */
    private BkDeviceDate getPlayerDate() {
        PublicHabitat publicHabitat = this.habitat;
        BkDeviceDate date = null;
        PublicHabitat.Type.PublicType publicType;
        if (publicHabitat != null) {
            publicType = publicHabitat.getPublicType();
        } else {
            publicType = null;
        }
        if (publicType != null) {
            Session session = this.playerSession;
            if (session != null) {
                date = session.getPlayer().getNextLegalFreeHabitatPurchaseDate(publicType);
            }
        }
        return date;
    }

    /**
     * When the view is already gone, for example when a load finishes after onDestroyView, the
     * error is logged instead of shown.
     */
    private void showError(Throwable th) {
        HabitatInfoView habitatInfoView = view;
        if (habitatInfoView != null) {
            habitatInfoView.onError(th);
        } else {
            Logger.tag("HabitatInfoPresenter").error(th);
        }
    }

    /**
     * Every one of these must hold: the abandon feature is on, the target is one of the player's
     * habitats, the player owns at least the required number of habitats, and the habitat's points
     * reach the threshold for its type id. Even then, abandoning is refused while the own habitat
     * has any active ATTACKER transit or lies in the player's under-attack collection. For
     * example, a threshold of 2 habitats with only 1 owned returns false.
     */
    private boolean canAbandonHabitat() {
        Player2 currentPlayer = player;
        boolean canAbandon = false;
        if (currentPlayer != null && habitat != null && defaultValues.featureAbandonHabitat && isPlayerHabitat()
                && player.getHabitats().size() >= defaultValues.abandonHabitatRequiredHabitats
                && habitat.getPoints() >= defaultValues.abandonHabitatRequiredPoints.get(habitat.getType().id)) {
            OwnedHabitat ownedHabitat = (OwnedHabitat) player.getHabitats().getById(habitat.getId2());
            boolean isAttacked = ownedHabitat != null
                    && ownedHabitat.getActiveTransitList().ofType(Transit.Type.ATTACKER).size() > 0;
            boolean isUnderAttack = habitat.isInRegion(player.getHabitats2().getUnderAttack());
            if (!isAttacked && !isUnderAttack) {
                canAbandon = true;
            }
        }
        return canAbandon;
    }

    /**
     * Success is reported only when the response has no info text. The sound plays only for a paid
     * action (cost above 0), so a free relocation shows the message silently. A response carrying
     * info shows nothing.
     */
    private void handleSuccessResponse(int cost, BkServerResponse response) {
        if (view != null && response.info == null) {
            if (cost > 0) {
                SoundManager.playSuccess();
            }
            view.showMessage(StringIds.RELOCATE_SUCCESS);
        }
    }

    /**
     * A ClientCommand cause whose server message matches the free-castle-under-attack text opens a
     * date dialog with the freshly read habitat's next battle date, which may be null. Any other
     * error goes to the view. A null throwable or a missing view is ignored.
     */
    private void handleRelocateError(Throwable th) {
        if (th != null && view != null) {
            Throwable cause = th.getCause();
            if (habitatRepository != null && cause instanceof ClientCommand
                    && "The free castle is currently under attack.".equals(((ClientCommand) cause).serverMessage)) {
                PublicHabitat publicHabitat = habitatRepository.getPublicHabitat(habitat.getId2());
                view.showDateSelection(StringIds.FREE_CASTLE_UNDER_ATTACK, StringIds.FREE_CASTLE_UNDER_ATTACK_DETAIL,
                        publicHabitat != null ? publicHabitat.getNextBattleDate() : null);
            } else {
                view.onError(th);
            }
        }
    }

    /**
     * Called after fetchRegion succeeds. refreshView only rebuilds the sections from the data
     * already held and does not reload from the server.
     */
    private void onSoundPlayed() {
        SoundManager.playSendHero();
        refreshView();
    }

    private void showErrorAlert(Throwable th) {
        HabitatInfoView habitatInfoView = view;
        if (habitatInfoView != null) {
            habitatInfoView.onError(th);
        }
    }

    /**
     * Shared pattern of the four send callbacks below: play the sound matching the transit type,
     * then close the screen, since the pending transit has been sent.
     */
    private void presenterOnAttackSent(TransitRequest.Params params) {
        SoundManager.playAttack();
        dismissView();
    }

    /**
     * RelocateCosts uses -1 to mark an unavailable option. buildRelocateCosts sets key 1 from
     * canRelocatePremium and key 2 from the repeatable table.
     */
    private boolean hasRelocateCost(int key) {
        return buildRelocateCosts().get(key) != -1;
    }

    private void onDefenseSent(TransitRequest.Params params) {
        SoundManager.playSendSupport();
        dismissView();
    }

    /**
     * Requires the premium relocation feature, a player who has not used relocation yet, a premium
     * session, and a target that is a free castle.
     */
    private boolean canRelocatePremium() {
        if (defaultValues.featureRelocateHabitatPremium) {
            Player2 currentPlayer = player;
            if (currentPlayer != null && !currentPlayer.isUsedRelocateHabitat() && playerSession != null
                    && playerSession.isPremium() && isFreeCastle()) {
                return true;
            }
        }
        return false;
    }

    private void onTransportSent(TransitRequest.Params params) {
        SoundManager.playCyreRio();
        dismissView();
    }

    /**
     * Checks only the feature flag and the free-castle condition. buildRelocateCosts additionally
     * drops this option whenever the premium one applies.
     */
    private boolean canRelocateRepeatable() {
        return defaultValues.featureRelocateHabitatRepeatablePremium && isFreeCastle();
    }

    private void onSpySent(TransitRequest.Params params) {
        SoundManager.playSpy();
        dismissView();
    }

    private void onTransportResponse(BkServerResponse response) {
        SoundManager.playSendHero();
        refreshView();
    }

    /**
     * For each movement type in the given order, the transits matching that type relative to the
     * target are selected and appended as entries tagged with the target id. The array order
     * therefore decides the display order. The result is empty when no habitat is set.
     */
    private List buildTransits(TransitList transits, Transit.MovementType[] movementTypes) {
        ArrayList entries = new ArrayList<>();
        if (habitat != null) {
            for (Transit.MovementType movementType : movementTypes) {
                Transit.addMovementEntries(entries, movementType, movementType.selectTransits(transits, habitat),
                        habitat.getId2());
            }
        }
        return entries;
    }

    /**
     * A response carrying requestInformation means the hero move needs a payment. A gold dialog
     * then shows the player's gold and the amount, and confirming resends the request with that
     * amount through confirmRelocate. Without requestInformation the move is done and the callback
     * receives null.
     */
    private void handlePaymentResponse(int heroStateId, ResultCallback resultCallback, BkServerResponse response) {
        RequestInformation requestInformation = response.requestInformation;
        int premiumPoints = player.getGold();
        if (requestInformation != null) {
            int paymentAmount = requestInformation.paymentAmount;
            Action action = () -> confirmRelocate(heroStateId, paymentAmount, resultCallback);
            HabitatInfoView habitatInfoView = view;
            if (habitatInfoView != null) {
                habitatInfoView.showGoldPurchaseDialog(premiumPoints, paymentAmount, action);
            }
        } else {
            resultCallback.onResult(null);
        }
    }

    /**
     * Third zip source in refreshTransits: the country benefit ids for the selected habitat,
     * computed on the io scheduler.
     */
    private Single createHabitatObservable() {
        return Single.fromCallable(() -> getCountryBenefitIds()).subscribeOn(resourceProvider.io());
    }

    private void onRelocateSuccess() {
        SoundManager.playSuccess();
        if (view != null) {
            view.showMessage(StringIds.ACTION_COMPLETED);
        }
        refreshView();
    }

    /**
     * Mode passed to each action button. It is 1 when the selected habitat is allied with the
     * target. It is 0 when the target is attackable: isOwnCastle and isCityOrAlliance are false,
     * there is no active noob protection, the player has no attack protection and the target is
     * not attack-restricted. It is 2 otherwise, so a target with a pending primary entry gives 2.
     */
    private int getMenuMode() {
        if (isAllianceView()) {
            return 1;
        }
        if (!isOwnCastle() && !hasActiveNoobProtection() && !isCityOrAlliance()) {
            Player currentPlayer = player;
            if ((currentPlayer == null || !currentPlayer.hasAttackProtection()) && !isAttackRestricted()) {
                return 0;
            }
        }
        return 2;
    }

    private void onRelocateDone() {
        SoundManager.playSuccess();
        if (view != null) {
            view.showMessage(StringIds.ACTION_COMPLETED);
        }
        refreshView();
    }

    /**
     * Builds the info rows; ownedHabitat must be non-null, which refreshView guarantees. The
     * distance row switches to the out-of-range variant with both numbers when the distance
     * exceeds the source's range, e.g. 12 against 10. At most one protection row follows, chosen
     * in priority order, and reservation rows are added last when the player can reserve the
     * habitat.
     */
    private List buildInfoRows(PublicHabitat publicHabitat, OwnedHabitat ownedHabitat, Player owner) {
        List rows = new LinkedList<>();
        PublicHabitat target = this.habitat;
        if (target != null) {
            int distance = ownedHabitat.distanceToHabitat(target);
            int maxDistance = ownedHabitat.getMaxTransitRange();
            if (distance > maxDistance) {
                rows.add(new DialogArgs(StringIds.DISTANCE_OUT_OF_RANGE, Integer.valueOf(distance),
                        Integer.valueOf(maxDistance)));
            } else {
                rows.add(new DialogArgs(StringIds.DISTANCE, Integer.valueOf(distance)));
            }
        }
        // Without a context no noob row is added, and the vacation and attack-protection branches
        // are still skipped because this branch was already taken.
        if (!publicHabitat.isFree() && publicHabitat.hasNoobProtection()) {
            Context currentContext = context;
            if (currentContext != null) {
                rows.add(new DialogArgs(StringIds.NOOB_PROTECTION_UNTIL,
                        DateFormatter.format(currentContext, publicHabitat.getActiveNoobProtectionEnd())));
            }
        } else if (owner.isOnVacation()) {
            PublicHabitat current = this.habitat;
            // Uses the name of the habitat's public type, or the generic habitat string when no
            // habitat is held.
            DialogArgs.DialogArg habitatName = current != null
                    ? new DialogArgs.DialogArg(current.getType().publicType.res.nameRes())
                    : new DialogArgs.DialogArg(StringIds.HABITAT);
            rows.add(new DialogArgs(StringIds.OWNER_ON_VACATION, habitatName));
        } else {
            // The owner's protection row needs the owner to be in an alliance with attack
            // protection and a known end date. The player's own attack protection takes precedence
            // over it.
            boolean isProtectedAlly = owner.isInAlliance() && owner.hasAttackProtection();
            Player currentPlayer = player;
            if (currentPlayer != null && currentPlayer.hasAttackProtection()) {
                rows.add(new DialogArgs(StringIds.OWN_ATTACK_PROTECTION, new Object[0]));
            } else if (isProtectedAlly && owner.getAttackProtectionEnd() != null && context != null) {
                PublicHabitat current = this.habitat;
                DialogArgs.DialogArg habitatName = current != null
                        ? new DialogArgs.DialogArg(current.getType().publicType.res.nameRes())
                        : new DialogArgs.DialogArg(StringIds.HABITAT);
                rows.add(new DialogArgs(StringIds.OWNER_ATTACK_PROTECTION_UNTIL, habitatName,
                        DateFormatter.format(context, owner.getAttackProtectionEnd())));
            }
        }
        Player2 currentPlayer = player;
        // Type 1 entries take priority: the first one is shown with its reserver's name and date,
        // using an empty string when there is no date or no context. Otherwise the type 0 entries
        // are used: a single entry shows the count title with its name and expiry, and several
        // show the reserved title with only the first entry's expiry.
        if (currentPlayer != null && HabitatUtils.canReserveHabitat(publicHabitat, currentPlayer)) {
            List reservations = publicHabitat.getEntriesOfTypes(1);
            if (!reservations.isEmpty()) {
                ReservationEntry entry = (ReservationEntry) reservations.get(0);
                Context currentContext;
                String reservationDate;
                if (entry.getReservationDate() != null && (currentContext = context) != null) {
                    reservationDate = DateFormatter.format(currentContext, entry.getReservationDate());
                } else {
                    reservationDate = "";
                }
                rows.add(new DialogArgs(StringIds.RESERVED_BY, entry.getPlayerBuilding().getName(), reservationDate));
            } else if (context != null) {
                List entries = publicHabitat.getEntriesOfTypes(0);
                ReservationEntry entry = (ReservationEntry) entries.get(0);
                if (entries.size() == 1) {
                    rows.add(new DialogArgs(publicHabitat.getPublicType().res.getCountTitleRes(),
                            entry.getPlayerBuilding().getName(),
                            DateFormatter.format(context, entry.getExpirationDate())));
                } else {
                    rows.add(new DialogArgs(publicHabitat.getPublicType().res.getReservedTitleRes(),
                            DateFormatter.format(context, entry.getExpirationDate())));
                }
            }
        }
        return rows;
    }

    /**
     * Runs after an abandon request. If the abandoned target is the selected habitat, the player's
     * first habitat is selected instead, or the second when the first is the same habitat; with
     * habitats [A, B] and A selected, B is chosen. A preference flag is then set so the map tile
     * cache is invalidated, and the screen closes.
     */
    private void reloadHabitat() {
        if (view != null && selectedHabitat != null && isSelectedHabitat()) {
            Player2 currentPlayer = player;
            if (currentPlayer != null) {
                OwnedHabitat nextHabitat = (OwnedHabitat) currentPlayer.getHabitats().getAtOrNull(0);
                if (nextHabitat != null && nextHabitat.getId2() == selectedHabitat.getId2()) {
                    nextHabitat = (OwnedHabitat) player.getHabitats().getAtOrNull(1);
                }
                if (nextHabitat != null) {
                    view.selectOwnHabitat(nextHabitat);
                }
            }
        }
        ResourceManager.getInstance().getDefaultPreferences().edit()
                .putBoolean("ARG_SHOULD_INVALIDATE_MAP_TILES_CACHE", true).apply();
        if (view != null) {
            view.closeScreen();
        }
    }

    /**
     * Second zip source: the selected heroes' modifier ids for the selected habitat, computed on
     * the io scheduler.
     */
    private Single createRegionObservable() {
        return Single.fromCallable(() -> getSelectedHeroIds()).subscribeOn(resourceProvider.io());
    }

    /**
     * Result handler of the buy flow started in throwSpear. A response with no info text is a
     * success. The already-under-attack text rereads the habitat from the database and opens the
     * date dialog with its conquest title, description and next battle date, using 0 resources and
     * a null date when it is missing. Any other info text is ignored.
     */
    private void handleAttackResponse(BkServerResponse response) {
        if (view != null && selectedHabitat != null) {
            String info = response.info;
            if (info == null) {
                SoundManager.playSuccess();
                view.showMessage(StringIds.RESERVATION_SUCCESS);
            } else if ("Habitat already under attack".equals(info)) {
                PublicHabitat target = this.habitat;
                Database database;
                PublicHabitat currentHabitat;
                if (target != null && (database = habitatRepository) != null) {
                    currentHabitat = database.getPublicHabitat(target.getId2());
                } else {
                    currentHabitat = null;
                }
                int attackTitleRes = currentHabitat != null
                        ? currentHabitat.getType().publicType.res.conquestTitleRes() : 0;
                int attackMessageRes = currentHabitat != null
                        ? currentHabitat.getType().publicType.res.conquestDescriptionRes() : 0;
                BkDeviceDate nextBattleDate = currentHabitat != null ? currentHabitat.getNextBattleDate() : null;
                // The title resource is passed first and the message second, the same order the
                // view's date dialog takes in handleRelocateError.
                view.showDateSelection(attackTitleRes, attackMessageRes, nextBattleDate);
            }
        }
    }

    /**
     * First zip source: the region building modifier ids, computed on the io scheduler.
     */
    private Single createBuildingObservable() {
        return Single.fromCallable(() -> getRegionBuildingIds()).subscribeOn(resourceProvider.io());
    }

    /**
     * A spy request uses the distance multiplied by the per-field spy seconds, so 5 fields at 60
     * seconds gives 300 seconds. Other requests use the group duration of the requested units
     * under the current transitQueue modifiers with the "OFFENSE" key. Both are converted to a
     * device date.
     */
    private void updateTroopDate() {
        if (transitType instanceof SpyRequest) {
            transitDate = BuildTimeUtils.toDeviceDate(getSpyAttackSeconds());
        } else {
            Pair pair = this.troopPair;
            if (pair != null) {
                OwnedHabitat ownedHabitat = this.selectedHabitat;
                if (ownedHabitat != null) {
                    PublicHabitat publicHabitat = this.habitat;
                    if (publicHabitat != null) {
                        transitDate = BuildTimeUtils.toDeviceDate(BuildTimeUtils.calculateGroupDuration(
                                (SparseIntArray) pair.first, ownedHabitat, publicHabitat, transitQueue, "OFFENSE"));
                    }
                }
            }
        }
    }

    /**
     * Key 1 gets relocateHabitatCost when canRelocatePremium holds, otherwise -1. Key 2 is set
     * only when a selected habitat exists: it is read from the repeatable cost table by the
     * selected habitat's public type id, with -1 as the default, and it is -1 when the premium
     * option applies or repeatable relocation is not allowed.
     */
    private HabitatRelocation.RelocateCosts buildRelocateCosts() {
        HabitatRelocation.RelocateCosts relocateCosts = new HabitatRelocation.RelocateCosts();
        boolean canRelocatePremium = canRelocatePremium();
        relocateCosts.set(1, canRelocatePremium ? defaultValues.relocateHabitatCost : -1);
        if (selectedHabitat != null) {
            boolean canRepeat = habitat != null && canRelocateRepeatable() && !canRelocatePremium;
            relocateCosts.set(2, canRepeat
                    ? defaultValues.relocateHabitatRepeatableCosts.get(selectedHabitat.getPublicType().id, -1)
                    : -1);
        }
        return relocateCosts;
    }

    /**
     * Item sender for the architect second offer used by upgradeHabitat. It needs both the network
     * session and a target habitat.
     */
    private void sendSpyRequest(int id, ResultCallback onSuccess, ResultCallback onError) {
        RxNetHandlerFactory session = this.transitCallbacks;
        if (session != null) {
            PublicHabitat publicHabitat = this.habitat;
            if (publicHabitat != null) {
                habitatRequests.requestHireUpgradeArchitect(session, publicHabitat.getId2(), id, onSuccess, onError);
            }
        }
    }

    /**
     * Runs only with a view, a target and a selected habitat. The sections are cleared and
     * re-added in a fixed order: habitat info, reservation, the pending transit, stationed troops,
     * then units and movements. updateActions then refreshes the buttons. The alliance id is -1
     * when the selected habitat's owner has no alliance.
     */
    private void refreshView() {
        if (view != null && habitat != null) {
            OwnedHabitat ownedHabitat = this.selectedHabitat;
            if (ownedHabitat != null) {
                Player2 habitatOwner = ownedHabitat.getPlayerAccount();
                Player currentOwner = habitat.getCurrentPlayer();
                int allianceId;
                if (habitatOwner != null) {
                    allianceId = habitatOwner.isInAlliance() ? habitatOwner.getAlliance().getId() : -1;
                } else {
                    allianceId = -1;
                }
                // True when the owner of the selected habitat also holds the target habitat.
                boolean isOwnedHabitat = habitatOwner != null
                        && habitatOwner.getHabitats().getById(habitat.getId2()) != null;
                view.clearSections();
                transitList = buildInfoRows(habitat, selectedHabitat, currentOwner);
                HeroSelections.HeroMarker[] heroMarkers = null;
                LordSkillState lordSkillState;
                Hero hero;
                if (defaultValues.featureHeroes && defaultValues.featureHeroesMap && gameData != null) {
                    HeroState heroState = (HeroState) habitat.getHeroProvider().get();
                    BkDeviceDate arrivalDate;
                    if (heroState != null) {
                        arrivalDate = heroState.getDate();
                    } else {
                        arrivalDate = null;
                    }
                    // The hero is looked up only when its arrival date is already past. An arrival
                    // still in the future, or a missing one, looks up id -1.
                    int heroId = arrivalDate != null && arrivalDate.isInPast() ? heroState.getDefense() : -1;
                    hero = gameData.heroes.findById(heroId);
                    Player2 currentPlayer = player;
                    HabitatCollection habitats = currentPlayer != null ? currentPlayer.getHabitats2() : null;
                    lordSkillState = HeroSelections.pickPrimaryDetail(gameData, habitatRepository, hero,
                            heroState, habitats);
                } else {
                    hero = null;
                    lordSkillState = null;
                }
                RegionCountry country = defaultValues.featureCountry
                        ? CountryBenefitHelper.Companion.findCountryForHabitat(playerSession, habitat) : null;
                boolean featureCopyAllInHabitatView = defaultValues.featureCopyAllInHabitatView;
                view.addHabitatSections(transitList, habitat, selectedHabitat, habitatOwner, habitatTransitMap, hero,
                        lordSkillState, country, allianceId, isOwnedHabitat, featureCopyAllInHabitatView);
                view.addReservationSection(habitat, habitatOwner, allianceId, isOwnedHabitat);
                TransitRequest request = this.transitType;
                // The pending transit is shown only when normalizeTroops kept the troop pair and a
                // date exists. An attack must pass both canAttack and canReinforce, and a support
                // must pass canSupport. The && terms bind before ||.
                if (request != null && troopPair != null && transitDate != null
                        && (request.isAttack() && canAttack() && canReinforce()
                        || transitType.isSupport() && canSupport())) {
                    view.addBuildSection(transitDate, transitType, troopPair);
                }
                if (!ArrayUtils.isEmpty(outgoingTransits)) {
                    view.addTroopSection(transitTroops, outgoingTransits, habitat);
                }
                if (player != null) {
                    heroMarkers = HeroSelections.getHeroMarkers(playerSession, gameData, habitat.getId2(),
                            player.getId());
                }
                // With the Transit feature on, the units section is always added and the movement
                // section only when hero markers exist. With it off, the movement section appears
                // when there are transit entries or hero markers.
                if (hasTransitFeature) {
                    view.addUnitsSection(selectedHabitat, habitatOwner);
                } else if (!ArrayUtils.isEmpty(transitTroops) || !ArrayUtils.isEmpty(heroMarkers)) {
                    view.addMovementSection(habitat, selectedHabitat, habitatOwner, transitTroops, habitatTransits,
                            transitQueue, heroMarkers);
                }
                if (hasTransitFeature && !ArrayUtils.isEmpty(heroMarkers)) {
                    view.addMovementSection(habitat, selectedHabitat, habitatOwner, transitTroops, habitatTransits,
                            transitQueue, heroMarkers);
                }
                view.showSections();
                updateActions();
            }
        }
    }

    /**
     * Item sender for the architect first offer used by showTroops.
     */
    private void sendAttackRequest(int id, ResultCallback onSuccess, ResultCallback onError) {
        RxNetHandlerFactory session = this.transitCallbacks;
        if (session != null) {
            PublicHabitat publicHabitat = this.habitat;
            if (publicHabitat != null) {
                habitatRequests.requestHireArchitect(session, publicHabitat.getId2(), id, onSuccess, onError);
            }
        }
    }

    /**
     * Ticks every second on io and drops ticks the main thread has not taken. Ticks are ignored
     * while isLoaded is false, and each remaining tick updates the buttons on main. takeUntil
     * still passes the first tick on which a cooldown date exists, then completes, so the buttons
     * get that state before onRefreshSuccess stops the timer.
     */
    private void startRefreshTimer() {
        DisposableUtils.dispose(refreshDisposable);
        refreshDisposable = Flowable.interval(1000L, TimeUnit.MILLISECONDS).onBackpressureDrop()
                .subscribeOn(resourceProvider.io())
                .filter(tick -> isLoadedTick(tick))
                .takeUntil((Predicate<Long>) tick -> hasPlayerDateTick(tick))
                .observeOn(resourceProvider.main())
                .doOnNext(tick -> onRefreshTick(tick))
                .doOnComplete(() -> onRefreshSuccess())
                .doOnError(th -> onRefreshError(th))
                .subscribe();
    }

    /**
     * When no action is possible the FAB menu is hidden and nothing else is configured. Otherwise
     * each button gets its availability and the shared menu mode. The abandon option needs a
     * context, an account that is not expiring and canAbandonHabitat. The closest-free-habitats
     * button needs its feature and a target owned by the player.
     */
    private void updateActions() {
        if (view != null) {
            boolean hasAnyAction = hasAnyAction();
            boolean canAbandon = false;
            if (hasAnyAction) {
                view.setupFabMenu();
                view.setTroopPageButtonEnabled(canBuild());
                view.setActionEnabled(canUpgrade());
                view.setTransferButton(hasRelocateCost(1));
                view.setCallBackButton(hasRelocateCost(2));
                int menuMode = getMenuMode();
                view.updateAttackButton(canActOnHabitat(), canAttack(), menuMode);
                view.updateSupportButton(canSupportTarget(), canSupport(), menuMode);
                view.updateSendButton(canSupportAction(), canSend(), menuMode);
                view.updateReinforceButton(canActOnHabitat(), canReinforce(), menuMode);
                view.setDateButton(canFindArrivalTime(), canFindArrivalTime());
                view.setCallHeroButton(hasHeroesOnMap(), canCallHero());
                HabitatInfoView habitatInfoView = view;
                Player2 currentPlayer;
                PublicHabitat publicHabitat;
                boolean showClosestFreeHabitats;
                if (defaultValues.featureShowClosestFreeHabitats && (currentPlayer = player) != null
                        && (publicHabitat = this.habitat) != null
                        && currentPlayer.containsHabitat(publicHabitat)) {
                    showClosestFreeHabitats = true;
                } else {
                    showClosestFreeHabitats = false;
                }
                habitatInfoView.setViewButton(showClosestFreeHabitats);
                PublicHabitat target = this.habitat;
                if (target != null) {
                    HabitatInfoView currentView = view;
                    PublicHabitat.Type.PublicType publicType = target.getType().publicType;
                    if (context != null) {
                        AccountManager accountManager = accountData;
                        if (accountManager != null && !accountManager.getAccount().isExpiring()
                                && canAbandonHabitat()) {
                            canAbandon = true;
                        }
                    }
                    currentView.updateHabitatType(publicType, canAbandon);
                }
                updateButtons();
                view.toggleFabMenu(extendedMode);
            } else {
                view.setFabMenuVisible(false);
            }
        }
    }

    /**
     * For a non-spy transit to a foreign habitat, the resource map is copied with its pairs
     * re-appended, and keys 5 and 6 are removed. For attack and support, the first local unit
     * group of the selected habitat must hold at least each requested unit amount and its
     * resources must cover each requested amount, and the source must differ from the target.
     * Requesting 10 of a unit when the group has 8 drops the troop pair, so no pending-transit
     * section is shown.
     */
    private void normalizeTroops() {
        TransitRequest request = this.transitType;
        if (request != null && this.troopPair != null && selectedHabitat != null && habitat != null) {
            boolean isSpy = request.isSpy();
            if (!isSpy && !isPlayerHabitat()) {
                SparseIntArray resources = ArrayUtils.copy((SparseIntArray) this.troopPair.second);
                for (int index = 0; index < ((SparseIntArray) this.troopPair.second).size(); index++) {
                    resources.append(((SparseIntArray) this.troopPair.second).keyAt(index),
                            ((SparseIntArray) this.troopPair.second).valueAt(index));
                }
                resources.delete(5);
                resources.delete(6);
                this.troopPair = new Pair<>((SparseIntArray) this.troopPair.first, resources);
            }
            if (this.transitType.isAttack() || this.transitType.isSupport()) {
                HabitatUnitGroup unitGroup;
                if (!selectedHabitat.getLocalUnitGroups().isEmpty()) {
                    unitGroup = selectedHabitat.getLocalUnitGroups().getFirst();
                } else {
                    unitGroup = null;
                }
                HabitatResourceMap availableResources = selectedHabitat.getResources();
                Pair pair = this.troopPair;
                SparseIntArray units = (SparseIntArray) pair.first;
                SparseIntArray resources = (SparseIntArray) pair.second;
                boolean isAvailable = false;
                if (selectedHabitat.getId2() != habitat.getId2() && unitGroup != null
                        && unitGroup.getUnitAmounts() != null && unitGroup.getUnitAmounts().size() > 0) {
                    boolean hasUnits = true;
                    for (int index = 0; index < units.size(); index++) {
                        int keyAt = units.keyAt(index);
                        int valueAt = units.valueAt(index);
                        // A unit type absent from the group reads as -1 and counts as unavailable,
                        // even when 0 units of it are requested.
                        if (unitGroup.getUnitAmounts().get(keyAt, -1) == -1
                                || unitGroup.getUnitAmounts().get(keyAt) < valueAt) {
                            hasUnits = false;
                            break;
                        }
                    }
                    boolean hasResources = true;
                    for (int index = 0; index < resources.size(); index++) {
                        int keyAt = resources.keyAt(index);
                        int valueAt = resources.valueAt(index);
                        Resource resource = availableResources.getResource(keyAt);
                        if (resource == null || resource.getAmount() < valueAt) {
                            hasResources = false;
                            break;
                        }
                    }
                    isAvailable = hasUnits && hasResources;
                }
                // The pair is also dropped when both maps are empty. When it is kept, its arrival
                // date is recomputed.
                if (!(isAvailable && (units.size() > 0 || resources.size() > 0))) {
                    this.troopPair = null;
                } else {
                    updateTroopDate();
                }
            }
        }
    }

    /**
     * Merges the target's transits collected for the player with the passed list, sorts the result
     * by key and builds movement entries in the fixed type order below. transitTroops is cleared
     * when the merge is empty or the habitats or player are missing.
     */
    private void updateTransits(TransitList transits) {
        PublicHabitat publicHabitat = this.habitat;
        if (publicHabitat != null && selectedHabitat != null) {
            Player2 currentPlayer = player;
            if (currentPlayer != null) {
                TransitList mergedTransits = TransitList.merge(publicHabitat.collectTransits(currentPlayer), transits);
                mergedTransits.sortByKey();
                habitatTransits = mergedTransits;
                if (mergedTransits.size() > 0) {
                    transitTroops = buildTransits(mergedTransits,
                            new Transit.MovementType[]{Transit.MovementType.OUTGOING_ATTACK, Transit.MovementType.SPY,
                            Transit.MovementType.INCOMING_ATTACK, Transit.MovementType.OUTGOING_DEFENCE,
                            Transit.MovementType.INCOMING_DEFENCE, Transit.MovementType.OUTGOING_TRANSPORT,
                            Transit.MovementType.INCOMING_AND_RETURNING_TRANSPORT,
                            Transit.MovementType.RETURNING_DEFENSE, Transit.MovementType.RETURNING_ATTACKER});
                    return;
                }
                transitTroops.clear();
                return;
            }
        }
        transitTroops.clear();
    }

    /**
     * Finds the region info whose id equals the target's region id by linear search, using -1 when
     * there is no habitat. The region model is built with the player's alliance id passed in both
     * alliance positions.
     */
    private void updateRegionInfo() {
        PublicHabitat publicHabitat = this.habitat;
        int regionId;
        if (publicHabitat != null) {
            regionId = publicHabitat.getRegionId();
        } else {
            regionId = -1;
        }
        Database database = habitatRepository;
        if (database != null) {
            Iterator iterator = database.getRegionInfos().iterator();
            BkRegionInfo regionInfo = null;
            while (iterator.hasNext()) {
                BkRegionInfo candidate = (BkRegionInfo) iterator.next();
                if (candidate.getId() == regionId) {
                    regionInfo = candidate;
                    break;
                }
            }
            if (regionInfo != null) {
                Player2 currentPlayer = player;
                if (currentPlayer != null) {
                    habitatTransitMap = new RegionViewModel(currentPlayer, habitatRepository, null, regionId,
                            regionInfo, null, currentPlayer.getAlliance2().getId(), player.getAlliance2().getId());
                }
            }
        }
    }

    /**
     * The FAB menu is shown when at least one of these actions is possible.
     */
    private boolean hasAnyAction() {
        return hasRelocateAny() || canAttack() || canReinforce() || canSupport() || isFreelyPurchasable()
                || canFindArrivalTime() || canBuild() || canUpgrade() || canCallHero();
    }

    /**
     * If the target is one of the player's habitats, its local units are listed as defending (non
     * type two) and attacking (type two) troops. Otherwise the units each own habitat has
     * stationed at the target are accumulated into one outbound defender map, and the type two
     * units in the player's transits to the target are listed as outbound attackers. Unit keys 6
     * and 8 are counted separately and attached to that entry.
     */
    private void updateTroopLists() {
        ArrayList entries = new ArrayList<>();
        if (player != null) {
            PublicHabitat publicHabitat = this.habitat;
            if (publicHabitat != null && selectedHabitat != null) {
                int habitatId = publicHabitat.getId2();
                OwnedHabitat ownedHabitat = (OwnedHabitat) player.getHabitats().getById(habitatId);
                int typeEightCount = 0;
                if (ownedHabitat != null) {
                    Transit.addUnitEntries(entries, TroopType.DEFENDING_TROOPS,
                            ownedHabitat.getLocalUnitGroups().collectNonTypeTwoUnits(), null);
                    Transit.addUnitEntries(entries, TroopType.ATTACKING_TROOPS,
                            ownedHabitat.getLocalUnitGroups().collectTypeTwoUnits(), null);
                    outgoingTransits = entries;
                } else {
                    SparseIntArray outboundDefenders = new SparseIntArray();
                    HabitatMap habitats = player.getHabitats();
                    for (PublicHabitat listedHabitat : habitats.toList()) {
                        OwnedHabitat playerHabitat = (OwnedHabitat) listedHabitat;
                        HabitatUnitList localUnits = playerHabitat.getRemoteUnitGroups();
                        ArrayUtils.accumulate(localUnits != null ? localUnits.collectHomeUnits(habitatId)
                                : new SparseIntArray(), outboundDefenders);
                    }
                    Transit.addUnitEntries(entries, TroopType.OUTBOUND_DEFENDING_TROOPS, outboundDefenders, null);
                    outgoingTransits = entries;
                    HabitatUnitList localUnits = selectedHabitat.getRemoteUnitGroups();
                    HabitatUnitList ownUnits;
                    if (localUnits != null) {
                        ownUnits = localUnits.filterNotTypeTwo(selectedHabitat.getId2(), true);
                    } else {
                        ownUnits = new HabitatUnitList();
                    }
                    int typeSixCount;
                    if (player.getHabitatTroopMap() != null) {
                        typeSixCount = 0;
                        typeEightCount = 0;
                        // A count from the troop map is added once for every remote group of the
                        // selected habitat that targets the habitat, so two such groups add it
                        // twice.
                        for (HabitatUnitGroup unitGroup : (Iterable<HabitatUnitGroup>) ownUnits) {
                            if (unitGroup.getTargetHabitat().getId2() == habitatId) {
                                SparseIntArray troopCounts = (SparseIntArray) player.getHabitatTroopMap().get(habitatId);
                                typeSixCount += troopCounts != null ? troopCounts.get(6) : 0;
                                typeEightCount += troopCounts != null ? troopCounts.get(8) : 0;
                            }
                        }
                    } else {
                        typeSixCount = 0;
                        for (HabitatUnitGroup unitGroup : (Iterable<HabitatUnitGroup>) ownUnits) {
                            if (unitGroup.getTargetHabitat().getId2() == habitatId) {
                                typeSixCount += player.getTroopCountMap().get(habitatId);
                            }
                        }
                    }
                    SparseIntArray extraUnits = new SparseIntArray(2);
                    if (typeSixCount > 0) {
                        extraUnits.append(6, typeSixCount);
                    }
                    if (typeEightCount > 0) {
                        extraUnits.append(8, typeEightCount);
                    }
                    Transit.addUnitEntries(entries, TroopType.OUTBOUND_ATTACKING_TROOPS,
                            player.getHabitats2().collectTransits(habitatId).collectTypeTwoUnits(), extraUnits);
                    outgoingTransits = entries;
                }
            }
        }
    }

    /**
     * The spear button shows the cooldown date and free-purchase state. Reservation is offered
     * only while the target is reservable and no cooldown date exists.
     */
    private void updateButtons() {
        HabitatInfoView habitatInfoView = view;
        if (habitatInfoView != null) {
            habitatInfoView.updateThrowSpearButton(getPlayerDate(), isFreelyPurchasable(),
                    isReservable() && hasNoPlayerDate());
        }
    }

    /**
     * True when the target's owner is in an alliance and on vacation. It is false when there is no
     * habitat.
     */
    private boolean isCityOrAlliance() {
        PublicHabitat publicHabitat = this.habitat;
        if (publicHabitat == null) {
            return false;
        }
        Player owner = publicHabitat.getCurrentPlayer();
        return owner.isInAlliance() && owner.isOnVacation();
    }

    /**
     * True when the target's owner is in an alliance and has attack protection. It is false when
     * there is no habitat.
     */
    private boolean isOwnCastle() {
        PublicHabitat publicHabitat = this.habitat;
        if (publicHabitat == null) {
            return false;
        }
        Player owner = publicHabitat.getCurrentPlayer();
        return owner.isInAlliance() && owner.hasAttackProtection();
    }

    /**
     * Reservation request callback. It plays the accepted sound and reloads, regardless of the
     * response content.
     */
    private void onSuccess(BkServerResponse response) {
        SoundManager.playReservationAccepted();
        refreshTransits(null);
    }

    /**
     * Reservation cancel callback. It plays the rejected sound and reloads, regardless of the
     * response content.
     */
    private void onFailure(BkServerResponse response) {
        SoundManager.playReservationRejected();
        refreshTransits(null);
    }

    /**
     * Stores the first returned server habitat in the database and then reads it back by id, so
     * habitat becomes the database's instance. An empty or null result leaves habitat null and
     * triggers no reload.
     */
    private void handleHabitatInfo(int habitatId, BkServerHabitatInfoResponse response) {
        BkServerHabitat[] serverHabitats = response.data.habitat;
        if (serverHabitats != null && serverHabitats.length > 0) {
            BkServerHabitat serverHabitat = serverHabitats[0];
            if (serverHabitat != null) {
                habitatRepository.addPublicHabitat(serverHabitat);
                habitat = habitatRepository.getPublicHabitat(habitatId);
                refreshTransits(null);
            }
        }
    }

    /**
     * Sends the pending transit once the event dialog is acknowledged. The arrival date is
     * recomputed first so the sent date is current. Attack and transport send units and resources,
     * defense sends only units, and a spy request sets the spy flag and uses the first value of
     * the resource map as the spy count.
     */
    @Override
    public void onHabitatEventAcknowledged() {
        if (transitCallbacks != null) {
            updateTroopDate();
            if (troopPair != null) {
                PublicHabitat sourceHabitat = this.selectedHabitat;
                if (sourceHabitat != null && habitat != null) {
                    TransitRequest request = this.transitType;
                    if (request instanceof AttackRequest) {
                        TransitRequest.Params params = TransitRequest.Builder
                                .create(sourceHabitat.getId2(), habitat.getId2(), false)
                                .units((SparseIntArray) troopPair.first)
                                .resources((SparseIntArray) troopPair.second).arrivalDate(transitDate).build();
                        transitRequests.sendTransit(transitCallbacks, Transit.Type.ATTACKER.id, params,
                                result -> presenterOnAttackSent((TransitRequest.Params) result));
                    } else if (request instanceof DefenseRequest) {
                        TransitRequest.Params params = TransitRequest.Builder
                                .create(sourceHabitat.getId2(), habitat.getId2(), false)
                                .units((SparseIntArray) troopPair.first).arrivalDate(transitDate).build();
                        transitRequests.sendTransit(transitCallbacks, Transit.Type.DEFENSE.id, params,
                                result -> onDefenseSent((TransitRequest.Params) result));
                    } else if (request instanceof TransportRequest) {
                        TransitRequest.Params params = TransitRequest.Builder
                                .create(sourceHabitat.getId2(), habitat.getId2(), false)
                                .units((SparseIntArray) troopPair.first)
                                .resources((SparseIntArray) troopPair.second).arrivalDate(transitDate).build();
                        transitRequests.sendTransit(transitCallbacks, Transit.Type.TRANSPORT.id, params,
                                result -> onTransportSent((TransitRequest.Params) result));
                    } else if (request instanceof SpyRequest) {
                        TransitRequest.Params params = TransitRequest.Builder
                                .create(sourceHabitat.getId2(), habitat.getId2(), true)
                                .spyCount(((SparseIntArray) troopPair.second).valueAt(0))
                                .arrivalDate(transitDate).build();
                        transitRequests.sendSpies(transitCallbacks, params,
                                result -> onSpySent((TransitRequest.Params) result));
                    }
                }
            }
        }
    }

    /**
     * The gold cost comes from the transit's estimated return seconds. The purchase dialog shows
     * the player's gold, or 0 without a player, and confirming finishes the transit and reloads.
     */
    @Override
    public void onTransitClicked(Transit transit) {
        if (view != null && transitCallbacks != null) {
            int cancelCost = transit.estimateReturnSeconds(defaultValues);
            Action action = () -> cancelTransitWithReload(cancelCost, transit);
            Player2 currentPlayer = player;
            view.showGoldPurchaseDialog(currentPlayer != null ? currentPlayer.getGold() : 0, cancelCost,
                    action);
        }
    }

    /**
     * Cancels the given reservation. The response goes to onFailure, which plays the rejected
     * sound and reloads.
     */
    @Override
    public void confirmReservation(ReservationEntry reservationEntry) {
        RxNetHandlerFactory session = this.transitCallbacks;
        if (session != null && reservationEntry != null) {
            habitatRequests.requestCancelReservation(session, reservationEntry,
                    response -> onFailure((BkServerResponse) response));
        }
    }

    /**
     * Request sender handed to the buy flow in throwSpear. It passes the target id and the item id
     * on to the habitat action request.
     */
    public void sendRequest(int id, ResultCallback onSuccess, ResultCallback onError) {
        RxNetHandlerFactory session = this.transitCallbacks;
        if (session != null) {
            PublicHabitat publicHabitat = this.habitat;
            if (publicHabitat != null) {
                habitatRequests.requestHabitatAction(session, publicHabitat.getId2(), id, onSuccess, onError);
            }
        }
    }

    /**
     * Needs the architect presenter created in load, a view, and the player's entry for the
     * target. Errors go to the view captured at the time of the click.
     */
    @Override
    public void showTroops() {
        PublicHabitat publicHabitat = this.habitat;
        OwnedHabitat ownedHabitat = publicHabitat != null ? publicHabitat.findEntry(player) : null;
        if (attackPresenter != null && view != null && ownedHabitat != null && player != null) {
            ItemBinder requestSender = (id, onSuccess, onError) -> sendAttackRequest(id, onSuccess, onError);
            ArchitectDialogSelector itemBinder = view.getArchitectDialogHolder();
            Action onDone = () -> onRelocateDone();
            HabitatInfoView currentView = view;
            ArchitectFactory factory = new ArchitectFactory(requestSender, defaultValues, ownedHabitat, player,
                    itemBinder, onDone, th -> currentView.onError((Throwable) th));
            attackPresenter.requestFirstOffer(factory);
        }
    }

    /**
     * Same guard as showTroops, but it opens the second architect offer. Items are sent through
     * sendSpyRequest, and completion goes to onRelocateSuccess.
     */
    @Override
    public void upgradeHabitat() {
        PublicHabitat publicHabitat = this.habitat;
        OwnedHabitat ownedHabitat = publicHabitat != null ? publicHabitat.findEntry(player) : null;
        if (attackPresenter != null && view != null && ownedHabitat != null && player != null) {
            ItemBinder requestSender = (id, onSuccess, onError) -> sendSpyRequest(id, onSuccess, onError);
            ArchitectDialogSelector itemBinder = view.getArchitectDialogHolder();
            Action onDone = () -> onRelocateSuccess();
            HabitatInfoView currentView = view;
            ArchitectFactory factory = new ArchitectFactory(requestSender, defaultValues, ownedHabitat, player,
                    itemBinder, onDone, th -> currentView.onError((Throwable) th));
            attackPresenter.requestSecondOffer(factory);
        }
    }

    /**
     * All fields are stored before any loading because refreshTransits and the presenters read
     * them. The architect and buy presenters are created only when a view is already attached and
     * the habitat is passed in, so attachObserver must come first. The timer is started last.
     */
    @Override
    public void load(Session session, GameSession gameContext, GameModel gameModel, AccountManager accountManager,
            PublicHabitat publicHabitat, int habitatId, OwnedHabitat ownedHabitat, Pair troops,
            TransitRequest request, boolean extended) {
        habitatRepository = session.getDatabase();
        worlds = gameContext.worlds;
        this.playerSession = session;
        this.gameData = gameModel;
        accountData = accountManager;
        this.habitat = publicHabitat;
        this.selectedHabitat = ownedHabitat;
        player = session.getPlayer();
        this.transitType = request;
        this.troopPair = troops;
        isSupportEnabled = gameContext.getRemoteConfig().isSupportEnabled();
        hasTransitFeature = session.hasFeature("Transit");
        transitResources = session.getDatabase().getRegionMapDataManager();
        context = gameContext;
        extendedMode = extended;
        RxNetHandlerFactory networkSession;
        // Without a passed habitat, it is fetched by id when a network session exists. With no
        // session, refreshTransits runs with a null habitat, which leaves the lists empty and
        // makes refreshView do nothing.
        if (publicHabitat == null && (networkSession = this.transitCallbacks) != null) {
            habitatRequests.requestHabitatInfo(networkSession, habitatId,
                    response -> handleHabitatInfo(habitatId, (BkServerHabitatInfoResponse) response),
                    th -> showError((Throwable) th));
        } else {
            refreshTransits(null);
        }
        if (view != null && publicHabitat != null) {
            attackPresenter = new ArchitectPresenter(defaultValues, publicHabitat.findEntry(player), player,
                    view.getArchitectDialogHolder());
            supportPresenter = new BuyHabitatPresenter(defaultValues, publicHabitat, player,
                    view.getBuyHabitatDialogHolder());
        }
        startRefreshTimer();
    }

    /**
     * Uses the same cooldown lookup as getPlayerDate. An existing cooldown shows its conquest
     * title and description with the date. A habitat that is not reservable shows the message
     * dialog with -1. Otherwise the buy flow starts, with requests sent through sendRequest and
     * results handled by handleAttackResponse.
     */
    @Override
    public void throwSpear() {
        PublicHabitat publicHabitat = this.habitat;
        BkDeviceDate date = null;
        PublicHabitat.Type.PublicType publicType;
        if (publicHabitat != null) {
            publicType = publicHabitat.getPublicType();
        } else {
            publicType = null;
        }
        if (publicType != null) {
            Session session = this.playerSession;
            if (session != null) {
                date = session.getPlayer().getNextLegalFreeHabitatPurchaseDate(publicType);
            }
        }
        HabitatInfoView habitatInfoView = view;
        if (habitatInfoView != null) {
            if (date != null) {
                habitatInfoView.showCooldownDialog(publicType.res.conquestTitleRes(), publicType.res.conquestDescriptionRes(),
                        date);
            } else if (!isReservable()) {
                view.showMessageDialog(-1);
            } else if (publicType != null && supportPresenter != null && player != null) {
                SectionChangeCallback requestSender = this::sendRequest;
                SectionTaskCallbacks changeCallback = view.getBuyHabitatDialogHolder();
                ResultCallback onResponse = response -> handleAttackResponse((BkServerResponse) response);
                HabitatInfoView currentView = view;
                BuyHabitatFactory factory = new BuyHabitatFactory(requestSender, this.habitat, player, changeCallback,
                        onResponse, th -> currentView.onError((Throwable) th));
                supportPresenter.onBuyHabitat(factory);
            }
        }
    }

    /**
     * Any response to the abandon request leads to reloadHabitat, which may select another habitat
     * and closes the screen.
     */
    @Override
    public void abandonHabitat() {
        RxNetHandlerFactory session = this.transitCallbacks;
        if (session != null) {
            PublicHabitat publicHabitat = this.habitat;
            if (publicHabitat != null) {
                habitatRequests.requestAbandonHabitat(session, publicHabitat.getId2(),
                        response -> onHabitatResponse((BkServerResponse) response));
            }
        }
    }

    /**
     * A primary entry whose expiration is not yet past opens the cancel prompt. A missing or
     * expired entry starts a new reservation request.
     */
    @Override
    public void onReserveClicked() {
        if (view != null) {
            PublicHabitat publicHabitat = this.habitat;
            if (publicHabitat != null) {
                ReservationEntry reservation = publicHabitat.getPrimaryEntry();
                if (reservation != null && !reservation.getExpirationDate().isInPast()) {
                    view.showTransitCancel(reservation);
                } else {
                    view.onReserveRequested();
                }
            }
        }
    }

    /**
     * Starts a full reload. The banner modifiers and the building and subscription keys are read
     * on the calling thread, using empty values without a session. The zip waits for all five id
     * sources, and the two Maybe-based sources fall back to empty arrays when they return nothing.
     * Its result rebuilds transitQueue, then loadHabitatTransits runs, and refreshView or
     * showError follows on the main scheduler.
     */
    @Override
    public void refreshTransits(TransitList transits) {
        DisposableUtils.dispose(loadDisposable);
        loadDisposable = new CompositeDisposable();
        Session session = this.playerSession;
        List bannerIds = session != null ? session.getDatabase().getAllianceModifiers() : Collections.emptyList();
        GameModel gameModel = this.gameData;
        List bannerModifiers = DranoNixHelper.createModifiers(gameModel != null ? gameModel.allianceBuffs : null,
                bannerIds);
        Session buildingSession = this.playerSession;
        String[] buildingKeys = buildingSession != null ? buildingSession.getPlayer().getPlayerBuildingArray() : new String[0];
        Session subscriptionSession = this.playerSession;
        String[] subscriptionKeys = subscriptionSession != null
                ? subscriptionSession.getPlayer().getPlayerSubscriptionArray() : new String[0];
        Completable loadCompletable = Single.zip(createBuildingObservable(), createRegionObservable(),
                createHabitatObservable(),
                GlobalBuildingUtils.getGlobalBuildingsModifiersMaybe(this.playerSession, this.gameData, buildingKeys,
                        resourceProvider).toSingle(new int[0]),
                SubscriptionUtils.INSTANCE.getPlayerSubscriptionModifiersMaybe(this.playerSession, this.gameData,
                        subscriptionKeys, resourceProvider).toSingle(new int[0]),
                (regionBuildingIds, selectedHeroIds, countryBenefitIds, globalBuildingIds, subscriptionIds) ->
                        applyModifiers(bannerModifiers, (int[]) regionBuildingIds, (int[]) selectedHeroIds,
                                (int[]) countryBenefitIds, globalBuildingIds, subscriptionIds))
                .subscribeOn(resourceProvider.io())
                .flatMapCompletable(result -> loadTransitsCompletable(transits, (Boolean) result));
        DisposableUtils.requireNotNull(loadDisposable);
        loadDisposable.add(loadCompletable.observeOn(resourceProvider.main())
                .subscribe(() -> refreshView(), th -> showError(th)));
    }

    /**
     * Sends the hero call with the item id and amount. Success plays the send sound and rebuilds
     * the sections, and failure shows an alert.
     */
    @Override
    public void onHeroCalled(int amount, int itemId) {
        RxNetHandlerFactory session = this.transitCallbacks;
        if (session != null) {
            castleRequests.fetchRegion(session, itemId, amount, () -> onSoundPlayed(),
                    th -> showErrorAlert((Throwable) th));
        }
    }

    /**
     * Finds the hero state whose stamina equals the player id and whose defense equals the hero
     * id, then sends its strength value as the id, or -1 when none matches. The first request
     * carries payment -1, and handlePaymentResponse decides whether a paid retry is needed.
     */
    @Override
    public void onHeroClicked(Hero hero) {
        Database database = habitatRepository;
        if (database != null && player != null && transitCallbacks != null) {
            HeroState heroState = (HeroState) ArrayUtils.firstMatch(database.getHeroes(),
                    state -> isHeroOfPlayer(hero, (HeroState) state));
            int heroStateId;
            if (heroState != null) {
                heroStateId = heroState.getStrength();
            } else {
                heroStateId = -1;
            }
            ResultCallback onSent = response -> onTransportResponse((BkServerResponse) response);
            castleRequests.fetchRange(transitCallbacks, heroStateId, -1,
                    response -> handlePaymentResponse(heroStateId, onSent, (BkServerResponse) response));
        }
    }

    /**
     * Uses the owner of the selected habitat, not the player from the session, for the request.
     * Success goes to onSuccess, which plays the accepted sound and reloads.
     */
    @Override
    public void reserveHabitat() {
        OwnedHabitat ownedHabitat = this.selectedHabitat;
        Player2 habitatOwner;
        if (ownedHabitat != null) {
            habitatOwner = ownedHabitat.getPlayerAccount();
        } else {
            habitatOwner = null;
        }
        RxNetHandlerFactory session = this.transitCallbacks;
        if (session != null) {
            PublicHabitat publicHabitat = this.habitat;
            if (publicHabitat != null && habitatOwner != null) {
                habitatRequests.requestDefenseDetails(session, publicHabitat, habitatOwner,
                        response -> onSuccess((BkServerResponse) response));
            }
        }
    }

    /**
     * key is 1 or 2 as set in buildRelocateCosts. The cost shown may be -1 when that option is
     * unavailable.
     */
    @Override
    public void startHabitatAction(int key) {
        if (view != null) {
            int cost = buildRelocateCosts().get(key);
            view.showHabitatActionCost(key, cost);
        }
    }

    /**
     * Shows the event dialog again for the pending request type. Nothing happens when no transit
     * was requested.
     */
    @Override
    public void refresh() {
        HabitatInfoView habitatInfoView = view;
        if (habitatInfoView != null) {
            TransitRequest request = this.transitType;
            if (request != null) {
                habitatInfoView.showHabitatEventDialog(request);
            }
        }
    }

    /**
     * The alliance link is copied only when the owner is in an alliance. Otherwise that action
     * does nothing.
     */
    @Override
    public void onMenuAction(MenuActions actions) {
        if (view != null && worlds != null) {
            PublicHabitat publicHabitat = this.habitat;
            if (publicHabitat != null) {
                Player owner = publicHabitat.getCurrentPlayer();
                if (actions == MenuActions.COPY_ALLIANCE_LINK && owner.isInAlliance()) {
                    view.copyLink(worlds, owner.getAlliance());
                } else if (actions == MenuActions.COPY_PLAYER_LINK) {
                    view.copyLink(worlds, owner);
                } else if (actions == MenuActions.COPY_HABITAT_LINK) {
                    view.copyLink(worlds, this.habitat);
                }
            }
        }
    }

    @Override
    public boolean canCallHero() {
        // Requires the hero map features, a target owned by the player, a habitat that is neither
        // locked nor restricted for heroes, and a free hero slot.
        return hasHeroesOnMap() && !HeroSelections.isHabitatLocked(habitat)
                && !HeroSelections.isHabitatRestricted(habitat)
                && HeroSelections.hasHeroSlots(player, habitatRepository);
    }

    /**
     * The sound plays for any clicked habitat, but only the player's own habitats become the new
     * source. Changing the source triggers a full reload because the modifier lookups depend on
     * selectedHabitat.
     */
    @Override
    public void onHabitatClicked(PublicHabitat publicHabitat) {
        SoundManager.playHabitatChanged();
        Player2 currentPlayer = player;
        OwnedHabitat ownedHabitat;
        if (currentPlayer != null) {
            ownedHabitat = (OwnedHabitat) currentPlayer.getHabitats().getById(publicHabitat.getId2());
        } else {
            ownedHabitat = null;
        }
        if (ownedHabitat != null) {
            HabitatInfoView habitatInfoView = view;
            if (habitatInfoView != null) {
                habitatInfoView.selectOwnHabitat(ownedHabitat);
                selectedHabitat = ownedHabitat;
                refreshTransits(null);
            }
        }
    }

    /**
     * Releases the view, context and dialog presenters and cancels both subscriptions. The model
     * fields and the network session are kept.
     */
    @Override
    public void onDestroyView() {
        view = null;
        context = null;
        attackPresenter = null;
        supportPresenter = null;
        DisposableUtils.dispose(loadDisposable);
        DisposableUtils.dispose(refreshDisposable);
    }

    /**
     * Relocates from the selected habitat to the target's id and map coordinates at the given
     * cost. Success and failure are handled by handleSuccessResponse and handleRelocateError.
     */
    @Override
    public void confirmHabitatAction(boolean repeatable, int cost) {
        RxNetHandlerFactory session = this.transitCallbacks;
        if (session != null) {
            PublicHabitat sourceHabitat = this.selectedHabitat;
            if (sourceHabitat != null && habitat != null) {
                habitatRequests.requestRelocateHabitat(session, repeatable, sourceHabitat.getId2(),
                        habitat.getId2(), habitat.getMapX(), habitat.getMapY(), cost,
                        response -> handleSuccessResponse(cost, (BkServerResponse) response),
                        th -> handleRelocateError((Throwable) th));
            }
        }
    }

    /**
     * Timer filter; the tick value itself is unused.
     */
    private boolean isLoadedTick(Long tick) {
        return isLoaded;
    }

    /**
     * Timer stop condition: it is true as soon as a purchase cooldown date exists.
     */
    private boolean hasPlayerDateTick(Long tick) {
        return getPlayerDate() != null;
    }

    private void onRefreshTick(Long tick) {
        updateButtons();
    }

    /**
     * Defers the troop and transit recomputation into the chain after the modifiers are rebuilt.
     * The Boolean result is ignored.
     */
    private CompletableSource loadTransitsCompletable(TransitList transits, Boolean result) {
        return Completable.fromAction(() -> loadHabitatTransits(transits));
    }

    /**
     * Traced case by case: a null habitat gives false and any non-CITY type gives true. A CITY
     * gives true only when a player exists with at least -1 points, so a CITY with a player at 0
     * points gives true.
     */
    private boolean isReservable() {
        PublicHabitat publicHabitat = this.habitat;
        Player currentPlayer;
        if (publicHabitat == null || publicHabitat.getPublicType() != PublicHabitat.Type.PublicType.CITY
                || (currentPlayer = player) == null || currentPlayer.getPoints() < -1) {
            PublicHabitat target = this.habitat;
            if (target == null || target.getPublicType() == PublicHabitat.Type.PublicType.CITY) {
                return false;
            }
        }
        return true;
    }

    /**
     * Delegates to HabitatUtils with the session player. It is false when the habitat or player is
     * missing.
     */
    private boolean canBuild() {
        PublicHabitat publicHabitat = this.habitat;
        if (publicHabitat != null) {
            Player2 currentPlayer = player;
            if (currentPlayer != null && HabitatUtils.canArchitectBuild(publicHabitat, currentPlayer)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same pattern as canBuild, using the architect upgrade check.
     */
    private boolean canUpgrade() {
        PublicHabitat publicHabitat = this.habitat;
        if (publicHabitat != null) {
            Player2 currentPlayer = player;
            if (currentPlayer != null && HabitatUtils.canArchitectUpgrade(publicHabitat, currentPlayer)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when either relocation option has a cost other than -1.
     */
    private boolean hasRelocateAny() {
        return hasRelocateCost(2) || hasRelocateCost(1);
    }

    /**
     * Requires the feature and either a target owner in an alliance or a player without attack
     * protection.
     */
    private boolean canFindArrivalTime() {
        if (player != null) {
            PublicHabitat publicHabitat = this.habitat;
            if (publicHabitat != null && defaultValues.featureArrivalTimeFinder
                    && (publicHabitat.getCurrentPlayer().isInAlliance() || !player.hasAttackProtection())) {
                return true;
            }
        }
        return false;
    }

    private void reloadTransits() {
        refreshTransits(null);
    }

    /**
     * True only when the target is neither the selected source nor any of the player's habitats.
     */
    private boolean canActOnHabitat() {
        return !isSelectedHabitat() && !isPlayerHabitat();
    }

    /**
     * Uses the cost computed in onTransitClicked. After the transit is finished the whole screen
     * reloads.
     */
    private void cancelTransitWithReload(int cancelCost, Transit transit) {
        transitActions.finishTransit(transitCallbacks, cancelCost, transit, () -> reloadTransits());
    }

    private boolean hasHeroesOnMap() {
        return defaultValues.featureHeroes && defaultValues.featureHeroesMap && isPlayerHabitat();
    }

    /**
     * Matches a hero state by its stamina value against the player id and its defense value
     * against the hero id.
     */
    private boolean isHeroOfPlayer(Hero hero, HeroState heroState) {
        return heroState.getStamina() == player.getId() && heroState.getDefense() == hero.getId();
    }

    private boolean canSupportAction() {
        return canSupportTarget();
    }

    /**
     * Requires a target other than the selected habitat that is not free, and hasSupportPoints.
     */
    private boolean canSupportTarget() {
        if (!isSelectedHabitat()) {
            PublicHabitat publicHabitat = this.habitat;
            if (publicHabitat != null && !publicHabitat.isFree() && hasSupportPoints()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Paid retry of the hero move with the amount the server asked for. The result goes to the
     * original callback.
     */
    private void confirmRelocate(int heroStateId, int paymentAmount, ResultCallback resultCallback) {
        castleRequests.fetchRange(transitCallbacks, heroStateId, paymentAmount, resultCallback);
    }

    /**
     * Distance from the selected habitat to the target times the per-field spy seconds, or 0 when
     * either habitat is missing.
     */
    private long getSpyAttackSeconds() {
        OwnedHabitat ownedHabitat = this.selectedHabitat;
        if (ownedHabitat != null) {
            PublicHabitat publicHabitat = this.habitat;
            if (publicHabitat != null) {
                return BuildTimeUtils.getDistance(ownedHabitat, publicHabitat) * defaultValues.spyAttackSecondsPerField;
            }
        }
        return 0L;
    }

    private boolean hasNoPlayerDate() {
        return getPlayerDate() == null;
    }

    /**
     * The target must not be the selected habitat, and the purchase rule itself is decided by the
     * habitat with the default values.
     */
    private boolean isFreelyPurchasable() {
        return habitat != null && !isSelectedHabitat() && habitat.isFreelyPurchasable(defaultValues);
    }

    /**
     * Active noob protection counts only for a habitat that is not free.
     */
    private boolean hasActiveNoobProtection() {
        PublicHabitat publicHabitat = this.habitat;
        return publicHabitat != null && publicHabitat.getActiveNoobProtectionEnd() != null && !habitat.isFree();
    }

    private boolean isPlayerHabitat() {
        if (habitat != null) {
            Player2 currentPlayer = player;
            if (currentPlayer != null && currentPlayer.getHabitats().getById(habitat.getId2()) != null) {
                return true;
            }
        }
        return false;
    }

    private boolean isSelectedHabitat() {
        PublicHabitat publicHabitat = this.habitat;
        return publicHabitat != null && selectedHabitat != null
                && publicHabitat.getId2() == selectedHabitat.getId2();
    }

    private boolean hasSupportPoints() {
        Player currentPlayer = player;
        // The && binds first: the points threshold applies only when a player exists, and a target
        // owned by the player passes regardless of points.
        return currentPlayer != null && currentPlayer.getPoints() >= defaultValues.minimumPlayerPointsForeignSupport
                || isPlayerHabitat();
    }

    /**
     * True only for a free habitat whose public type is CASTLE.
     */
    private boolean isFreeCastle() {
        PublicHabitat publicHabitat = this.habitat;
        return publicHabitat != null && publicHabitat.isFree()
                && habitat.getPublicType() == PublicHabitat.Type.PublicType.CASTLE;
    }

    private void onHabitatResponse(BkServerResponse response) {
        reloadHabitat();
    }

    /**
     * Runs inside the zip on the io scheduler and reads selectedHabitat at that moment.
     */
    private int[] getCountryBenefitIds() {
        return CountryBenefitHelper.Companion.getCountryBenefitIds(selectedHabitat, playerSession, gameData);
    }

    /**
     * Returns an empty array when there is no session or selected habitat, so zip still gets a
     * value.
     */
    private int[] getSelectedHeroIds() {
        Session session = this.playerSession;
        if (session != null) {
            PublicHabitat ownedHabitat = this.selectedHabitat;
            if (ownedHabitat != null) {
                return HeroSelections.getModifierIds(session, gameData, ownedHabitat.getId2(),
                        playerSession.getPlayer().getId());
            }
        }
        return new int[0];
    }

    /**
     * Runs inside the zip on the io scheduler and reads selectedHabitat at that moment.
     */
    private int[] getRegionBuildingIds() {
        return RegionBuildingDetails.DetailHelper.collectBuildingIds(selectedHabitat, playerSession, gameData);
    }

    /**
     * Any data patch triggers a full reload, whatever the patch contains.
     */
    @Override
    public void onDataPatched(DataPatchEvent dataPatchEvent) {
        refreshTransits(null);
    }

    @Override
    public boolean canSupport() {
        // Requires canSend, an owner that does not satisfy isOwnCastle, and a player without
        // attack protection.
        if (canSend() && !isOwnCastle()) {
            Player currentPlayer = player;
            if (currentPlayer != null && !currentPlayer.hasAttackProtection()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Must arrive before load for the habitat fetch in load to run, and before any action can send
     * a request.
     */
    @Override
    public void onResult(RxNetHandlerFactory networkSession) {
        this.transitCallbacks = networkSession;
    }

    @Override
    public void attachObserver(MvpView mvpView) {
        setView((HabitatInfoView) mvpView);
    }

    @Override
    public boolean isTargetProtected() {
        // True when the selected source habitat has a pending primary entry.
        PublicHabitat ownedHabitat = this.selectedHabitat;
        return ownedHabitat != null && ownedHabitat.getPrimaryEntry() != null
                && selectedHabitat.getPrimaryEntry().isPending();
    }

    @Override
    public void onFabMenuToggled(boolean loaded) {
        isLoaded = loaded;
    }

    @Override
    public boolean isAllianceView() {
        // True when the selected habitat is allied with the target. This makes getMenuMode return
        // 1 and blocks attack, reinforce and send.
        PublicHabitat ownedHabitat = this.selectedHabitat;
        return ownedHabitat != null && ownedHabitat.isAlliedWith(habitat);
    }

    @Override
    public boolean canReinforce() {
        // Same checks as canAttack, without the pending-entry restrictions on the target and on
        // the source.
        if (canActOnHabitat() && !hasActiveNoobProtection() && !isCityOrAlliance() && !isOwnCastle()) {
            Player currentPlayer = player;
            if (currentPlayer != null && !currentPlayer.hasAttackProtection() && !isAllianceView()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCallHeroError() {
        return HeroSelections.getPlayerHeroStatusResId(player, habitatRepository, habitat);
    }

    public void setView(HabitatInfoView habitatInfoView) {
        view = habitatInfoView;
    }

    @Override
    public boolean isAttackRestricted() {
        PublicHabitat publicHabitat = this.habitat;
        // True when the target has a pending primary entry. It forces menu mode 2 and blocks
        // canAttack.
        return publicHabitat != null && publicHabitat.getPrimaryEntry() != null
                && habitat.getPrimaryEntry().isPending();
    }

    @Override
    public boolean canAttack() {
        // Requires a foreign target without active noob protection, and an owner matching neither
        // isCityOrAlliance nor isOwnCastle. The player must have no attack protection, and the
        // target must not be allied, attack-restricted or protected on the source side.
        if (canActOnHabitat() && !hasActiveNoobProtection() && !isCityOrAlliance() && !isOwnCastle()) {
            Player currentPlayer = player;
            if (currentPlayer != null && !currentPlayer.hasAttackProtection() && !isAllianceView()
                    && !isAttackRestricted() && !isTargetProtected()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean canSend() {
        // Requires a supportable target that is not allied with the selected habitat.
        return canSupportTarget() && !isAllianceView();
    }
}
