/*
 * Drives a player profile screen. onSetup stores the session, server defaults and player index,
 * then either reads the player from the session database or requests it through taskRunner, whose
 * callback loadCastleData copies the player, its habitats, the session's habitat list and the
 * description into fields. Most events end in dismiss(), which calls bindPlayer(null, null) to
 * push the stored fields into the attached view. bindPlayer returns early until the view, player,
 * habitats, a connected session and the habitat list are all present. Server actions need a
 * navigator handed in through setNavigator or onResult, and setView/onDestroyView bracket the
 * view's lifetime.
 */
package com.dorrefen.bk.ui.game.castle.map.player;

import org.greenrobot.eventbus.EventBus;
import android.os.Message;

import kotlin.jvm.functions.Function0;

import app.errors.ClipboardHistory;

import app.net.parse.RxNetHandlerFactory;

import app.support.DrawableIds;
import app.support.GameSession;
import app.support.StringIds;

import mvp.MvpView;

import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.habitat.HabitatMap;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitatSort;
import com.dorrefen.bk.model.habitat.ReservationList;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.ui.game.castle.map.MenuActions;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.view.BkValuesView;

import app.network2.ServerRequestSender;
import app.network2.ServerRequestApi;

import app.errors.ClipboardHistory;

import game.text.StringUtils;

import habitat.state.HighlightedHabitats;

import java.util.ArrayList;

import events.MapChangedEvent;
import events.TournamentChangedEvent;

class CastlePlayerPresenter implements PlayerProfileCallbacks {
    /**
     * Handle passed to every taskRunner call; while it is null, loadCastle and the action handlers
     * send nothing.
     */
    private RxNetHandlerFactory navigator;
    /**
     * The attached view despite the name. setView sets it and onDestroyView clears it, and
     * bindPlayer and most handlers check it for null first.
     */
    private PlayerProfileView presenter;
    private final ServerRequestApi taskRunner = new ServerRequestSender();

    private DefaultValues defaults;
    private int castleIndex;
    private GameSession playerData;
    /**
     * The shown Player, read by loadCastleData from the session database at castleIndex; null
     * until the player is cached there.
     */
    private Player castle;
    private HabitatMap habitatFinder;
    private PublicHabitat habitat;
    private OwnedHabitat habitatSource;
    private boolean initialized;
    /**
     * Text handed to showNameEditor. loadCastleData and onHabitatsUpdated reset it from the
     * player, and refreshView replaces it with the first clipboard entry.
     */
    private String playerDescription = "";
    /**
     * Passed as the last argument of showNameEditor; onHabitatsUpdated sets it, while onSetup and
     * showMessage clear it.
     */
    private boolean descriptionOverride = false;
    /**
     * Passed to setupPlayer. Set by onSearchResult when a lookup returns an alliance name and by
     * onProfileActionClicked; cleared by onSetup and when the submitted name equals the shown one.
     */
    private boolean searchActive;

    private void logAndRefresh() {
        // postSticky keeps this event for subscribers that register later, unlike the plain post
        // in logAndReload and logAndRefreshView; all three then rebind.
        EventBus.getDefault().postSticky(new TournamentChangedEvent());
        dismiss();
    }

    private void logAndReload() {
        EventBus.getDefault().post(new TournamentChangedEvent());
        dismiss();
    }

    /**
     * The callback loadCastleData reads the player from the session database again rather than
     * taking it from the response.
     */
    private void loadCastle(int castleIndex) {
        if (navigator == null) {
            return;
        }
        taskRunner.fetchPlayer(navigator, castleIndex, this::loadCastleData);
    }

    private void logAndRefreshView() {
        EventBus.getDefault().post(new TournamentChangedEvent());
        dismiss();
    }

    /**
     * Without a session every field becomes null and the description empty, so the closing dismiss
     * leaves the view untouched because bindPlayer returns early.
     */
    private void loadCastleData() {
        castle = playerData != null ? playerData.session.getDatabase().getPlayer(castleIndex) : null;
        // The same getHabitatList result is kept twice: its id2 looks up the public habitat, and
        // the raw value goes to setupHabitats.
        PublicHabitat current = playerData != null ? playerData.session.getHabitatList() : null;
        habitatSource = playerData != null ? playerData.session.getHabitatList() : null;
        // A session with no current habitat leaves habitat null.
        habitat = playerData != null && current != null ? playerData.session.getDatabase().getPublicHabitat(current.getId2()) : null;
        habitatFinder = castle != null ? castle.getHabitats() : null;
        playerDescription = castle != null ? castle.getDescription() : "";
        dismiss();
    }

    /**
     * The two names reach only setupPlayer; dismiss passes null for both, onSearchResult passes
     * the looked-up names.
     */
    private void bindPlayer(String playerName, String allianceName) {
        if (presenter == null
                || castle == null
                || habitatFinder == null
                || playerData == null
                || !playerData.session.isConnected()
                || habitatSource == null) {
            return;
        }

        Player2 player = playerData.session.getPlayer();
        // The relation is computed with a flag telling whether the shown player is the session's
        // own player.
        int allianceRelation = castle.getAlliance().getRelation(player.getRelationContext(), castle.getId() == player.getId());

        boolean isOwnPlayer = castle.getId() == player.getId();
        // Sorted with the stored sort option on every bind, so a newly saved option shows as soon
        // as the handler rebinds.
        PublicHabitat[] publicHabitats =
                habitatFinder.toSortedArray(PublicHabitatSort.getSortOption().createComparator(playerData));

        ReservationList reservations = playerData.session.getDatabase().getReservations();

        // Missing defaults give 0 for both name length bounds.
        int playerNameMin = defaults != null ? defaults.playerNameLengthMin : 0;
        int playerNameMax = defaults != null ? defaults.playerNameLengthMax : 0;

        boolean showCopy = defaults != null
                && defaults.featureCopyAllianceInPlayerView
                && castle.isInAlliance();

        // Highlighting is offered only when another player is shown.
        presenter.setHighlightState(castle.getId() != player.getId());
        presenter.onRefresh();

        presenter.setupPlayer(
                castle,
                player,
                new HighlightedHabitats(playerData.session),
                playerName,
                allianceName,
                buildHabitatStats(castle),
                playerNameMin,
                playerNameMax,
                allianceRelation,
                searchActive,
                showCopy
        );

        presenter.showPlayerDetails(castle);
        // The menu is shown only when defaults are present and the redesign feature is enabled.
        if (defaults != null && defaults.featurePlayerAllianceProfileRedesign) {
            presenter.showPlayerMenu(castle);
        }
        // The description is hidden when empty for other players; the own player gets the editor
        // even with empty text, if the feature is on.
        boolean playerDescriptionDisabled = playerDescription.isEmpty() && !isOwnPlayer;

        if (!playerDescriptionDisabled
                && defaults != null
                && defaults.featurePlayerDescription) {

            presenter.showNameEditor(
                    playerDescription,
                    defaults.playerDescriptionTextLength,
                    isOwnPlayer,
                    descriptionOverride
            );
        }

        // Add the habitat list
        presenter.setupHabitats(
                defaults, player, publicHabitats, habitatSource,
                PublicHabitatSort.getSortOption(), reservations
        );

        presenter.showProgress();

        // Example: onMapChanged clears initialized and rebinds, so that bind skips onDataLoaded
        // and sets the flag; the next dismiss calls onDataLoaded. onSetup sets the flag, so binds
        // after setup call it.
        if (initialized) {
            presenter.onDataLoaded();
        }
        if (!initialized) {
            initialized = true;
        }
    }

    private void stopPresenter() {
        if (presenter != null) {
            presenter.dismissView();
        }
    }

    private void onSearchResult(String playerName, String allianceName) {
        // A null alliance name reloads the current player; any other result rebinds with both
        // names and marks the search active.
        searchActive = allianceName != null;
        if (allianceName == null) {
            loadCastle(castleIndex);
        } else {
            bindPlayer(playerName, allianceName);
        }
    }

    @Override
    public void onMapChanged(MapChangedEvent mapChangedEvent) {
        // Cleared before rebinding so this bind skips onDataLoaded.
        initialized = false;
        dismiss();
    }

    @Override
    public void onInvitePlayerClicked() {
        if (navigator == null || castle == null) {
            return;
        }

        taskRunner.fetchQueue(navigator, castle.getId(), this::logAndRefreshView);
    }

    @Override
    public void onSetup(GameSession game, DefaultValues defaults, int castleIndex) {
        this.playerData = game;
        this.defaults = defaults;
        this.castleIndex = castleIndex;

        // A player missing from the cache triggers a network load (the model keeps no staleness
        // mark; pull to refresh reloads). Otherwise the cached data
        // is used directly.
        Player castle = game.session.getDatabase().getPlayer(castleIndex);
        // The per-screen flags are reset before loading, so values from an earlier player don't
        // carry over.
        searchActive = false;
        descriptionOverride = false;
        initialized = true;
        if (castle == null) {
            loadCastle(castleIndex);
        } else {
            loadCastleData();
        }
    }

    @Override
    public void onHabitatsUpdated() {
        // Rereads the description, discarding any text taken from the clipboard by refreshView.
        descriptionOverride = true;
        playerDescription = castle != null ? castle.getDescription() : "";
        dismiss();
    }

    @Override
    public void onDismissPlayer() {
        // The entry is added with closeDescriptionEditor as its callback, which hides the view's
        // progress indicator.
        if (presenter != null) {
            // The current description text goes into the clipboard history. closeDescriptionEditor runs as
            // its callback.
            ClipboardHistory.addEntry(playerDescription, this::closeDescriptionEditor);
        }
    }

    @Override
    public void onProfileActionClicked() {
        if (presenter != null) {
            searchActive = true;
            dismiss();
        }
    }

    @Override
    public void onHighlightToggled(boolean switcherState) {
        // The switch state becomes the sort direction, is saved, and the rebind sorts the habitats
        // again.
        PublicHabitatSort.SortOption sortOption = PublicHabitatSort.getSortOption();
        sortOption.setDescending(switcherState);
        PublicHabitatSort.saveSortOption(sortOption);
        dismiss();
    }

    @Override
    public void onRevokeInvitationClicked() {
        if (navigator != null && castle != null) {
            taskRunner.fetchAlliance(navigator, castle.getId(), this::logAndRefresh);
        }
    }

    @Override
    public void onDismissPlayerClicked() {
        if (navigator != null && castle != null) {
            taskRunner.fetchCity(navigator, castle.getId(), this::logAndReload);
        }
    }

    @Override
    public void onMenuAction(MenuActions action) {
        if (presenter == null || playerData == null || castle == null) {
            return;
        }
        // Other menu actions are ignored.
        if (action == MenuActions.COPY_PLAYER_LINK) {
            presenter.showWorld(playerData.worlds, castle);
        } else if (action == MenuActions.COPY_ALLIANCE_LINK) {
            presenter.showWorld(playerData.worlds, castle.getAlliance());
        }
    }

    @Override
    public void showMessage(Function0<?> source) {
        descriptionOverride = false;
        // The supplied function yields the name sent to fetchByName; this local shadows the field,
        // which stays unchanged. Without a navigator the profile is only rebound.
        String playerDescription = (String) source.invoke();

        if (navigator != null) {
            taskRunner.fetchByName(navigator, playerDescription, this::loadCastleData);
        } else {
            dismiss();
        }
    }

    @Override
    public void refreshView() {
        // An empty history leaves the description unchanged and skips the rebind.
        String clipboardTxt = ArrayUtils.firstOrNull(ClipboardHistory.getEntries());
        if (clipboardTxt != null) {
            playerDescription = clipboardTxt;
            dismiss();
        }
    }

    @Override
    public void onAcceptApplicantClicked() {
        if (navigator != null && castle != null) {
            // The callback only rebinds, without reading the player again;
            // onDeclineApplicantClicked's callback reloadCastle requests the player anew.
            taskRunner.fetchInfo(navigator, castle.getId(), this::dismiss);
        }
    }

    @Override
    public void onDeclineApplicantClicked() {
        if (navigator != null && castle != null) {
            taskRunner.fetchReport(navigator, castle.getId(), this::reloadCastle);
        }
    }

    /**
     * Adds one ValueItem per habitat type with a count above zero, in the order castle, fortress,
     * city, metropolis. Example: 3 castles, 0 fortresses, 1 city, 0 metropolises give two items; a
     * player with none gives an empty list.
     */
    private ArrayList buildHabitatStats(Player player) {
        ArrayList habitats = new ArrayList<>();

        //add castle count
        int habitatCount = player.countHabitatsOfType(PublicHabitat.Type.PublicType.CASTLE);
        if (habitatCount > 0) {
            habitats.add(new BkValuesView.ValueItem()
                    .setNameRes(StringIds.castles)
                    .setIcon2(DrawableIds.castleIcon)
                    .setTextRes(habitatCount)
                    .setTooltipRes(StringIds.castles)
            );
        }

        //add fortress count
        habitatCount = player.countHabitatsOfType(PublicHabitat.Type.PublicType.FORTRESS);
        if (habitatCount > 0) {
            habitats.add(new BkValuesView.ValueItem()
                    .setNameRes(StringIds.fortresses)
                    .setIcon2(DrawableIds.fortressIcon)
                    .setTextRes(habitatCount)
                    .setTooltipRes(StringIds.fortresses)
            );
        }

        //add city count
        habitatCount = player.countHabitatsOfType(PublicHabitat.Type.PublicType.CITY);
        if (habitatCount > 0) {
            habitats.add(new BkValuesView.ValueItem()
                    .setNameRes(StringIds.cities)
                    .setIcon2(DrawableIds.cityIcon)
                    .setTextRes(habitatCount)
                    .setTooltipRes(StringIds.cities)
            );
        }

        //add metropolis count
        habitatCount = player.countHabitatsOfType(PublicHabitat.Type.PublicType.METROPOLIS);
        if (habitatCount > 0) {
            habitats.add(new BkValuesView.ValueItem()
                    .setNameRes(StringIds.metropolises)
                    .setIcon2(DrawableIds.metropolisIcon)
                    .setTextRes(habitatCount)
                    .setTooltipRes(StringIds.metropolises)
            );
        }

        return habitats;
    }

    @Override
    public void onNameSubmitted(String text) {
        // Submitting the shown name ends the search. A blank text or a missing navigator is
        // ignored; otherwise loginWithId looks the text up and its result goes to onSearchResult
        // as the alliance name.
        if (castle != null && text.equals(castle.getName())) {
            searchActive = false;
            dismiss();
        } else if (navigator != null && !StringUtils.isBlank(text)) {
            taskRunner.loginWithId(navigator, text, allianceName -> onSearchResult(text, (String) allianceName));
        }
    }

    @Override
    public void onSortOptionSelected(PublicHabitatSort.SortOption option) {
        if (presenter != null) {
            PublicHabitatSort.saveSortOption(option);
            dismiss();
        }

    }

    private void closeDescriptionEditor() {
        presenter.hideProgress();
    }

    private void reloadCastle() {
        loadCastle(castleIndex);
    }

    /** Pull to refresh: the player is loaded again from the server. */
    @Override
    public void onRefresh() {
        reloadCastle();
    }

    @Override
    public void setNavigator(RxNetHandlerFactory navigator) {
        this.navigator = navigator;
    }

    @Override
    public void attachObserver(MvpView o) {
        setView((PlayerProfileView) o);
    }

    @Override
    public void dismiss() {
        // Binds the stored state to the view rather than closing anything.
        bindPlayer(null, null);
    }

    public void setView(PlayerProfileView view) {
        this.presenter = view;
    }

    @Override
    public void onDestroyView() {
        // Afterwards bindPlayer and the view handlers return early until setView is called again.
        presenter = null;
    }
    /** The request session the base fragment hands in; the profile requests go out through it. */
    @Override
    public void onResult(RxNetHandlerFactory factory) {
        setNavigator(factory);
    }

    /** Opens the rankings of the shown player. */
    @Override
    public void onRankingsClicked() {
        if (presenter != null && castle != null) {
            presenter.openPlayerRankings(castle);
        }
    }

    /** Opens the statistics of the shown player. */
    @Override
    public void onStatisticsClicked() {
        if (presenter != null && castle != null) {
            presenter.openPlayerStatistics(castle.getId());
        }
    }

    /**
     * The highlight was not changed, so the profile is bound again and shows the stored
     * highlight state.
     */
    @Override
    public void onHighlightLimitReached() {
        dismiss();
    }
    /** A handler message (the timed update of the screen): the profile is bound again. */
    @Override
    public void onMessage(Message message) {
        dismiss();
    }
}
