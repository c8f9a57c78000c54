/*
 * Loads a habitat's reservation candidates and sends the reservation for the chosen alliance
 * member. onItemSelected resolves the habitat and alliance, drops the habitat's current player,
 * counts each member's reservations to derive disable reasons, sorts, restores the recently
 * assigned ids from preferences and pushes everything to the view. The view then drives onSelect,
 * onCancel, which shows the confirmation, and onUpdate, which sends the request; the response
 * records the member as recently assigned and asks the view to reload. onResult must supply the
 * request factory before onUpdate can send anything, and view calls are skipped once onDestroyView
 * clears the view.
 */
package com.dorrefen.bk.ui.game.castle.map.castle.reservation;

import mvp.MvpView;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.sound.SoundManager;
import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.ReservationEntry;
import com.dorrefen.bk.model.habitat.ReservationList;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.util.collections.EvictingDeque;

import app.callback2.ResultCallback;
import app.requests.HabitatListener;
import app.requests.RequestHandler;
import app.requests.RequestSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.net.parse.ActionDictionaryBuilder;
import app.net.parse.RxNetHandlerFactory;

import app.support.StringIds;

import game.text.StringUtils;

public class AssignReservationMembersPresenter implements HabitatListener {

    /**
     * Rebuilt in place by computeDisableReasons; this same map object is handed to the view, so
     * the sections read it by reference.
     */
    private final Map<Player, DisableType> disableReasons = new HashMap<>();
    private final RequestHandler requestQueue = new RequestSender();
    /**
     * Ids of recently assigned members, restored from and written back to preferences under
     * lastAssignedKey.
     */
    private final EvictingDeque< Integer > recentlyAssigned = EvictingDeque.create(3);
    /**
     * Set by onResult; onUpdate sends nothing while it is null.
     */
    private RxNetHandlerFactory factory;
    private AssignReservationMembersView view;
    /**
     * Members whose ids are in recentlyAssigned, shown as the recently assigned section.
     */
    private Players selectedPlayers = new Players();
    /**
     * Loaded with Players.loadShowAll and applied through Sorting.setShowAll; toggleSortOrder
     * flips and saves it.
     */
    private boolean sortDescending = false;
    private Player2 player;
    private Players members;
    private ReservationList habitatReservations;
    private Player selectedMember;
    private PublicHabitat habitat;
    private Players.Sorting sorting;
    private int maxReservations;
    /**
     * Counted reservations per member; null until computeDisableReasons has run with all of its
     * inputs present.
     */
    private Map<Player, Integer> reservationCounts;
    /**
     * Token passed to onItemSelected, appended to the preferences key.
     */
    private String slotSuffix;

    private void notifyNoHabitat()	{
        if(view != null) {
            view.showErrorDialog();
        }
    }

    /**
     * Builds a new Players from members and, when the habitat's current player is in it, removes
     * that player and makes the new list the member list; otherwise members keeps its object.
     */
    private void removeUnavailablePlayers()    {
        if (members != null && members.size() != 0) {
            Players updated = new Players(members.size());
            updated.addAll(members);
            if (habitat != null && updated.contains(habitat.getCurrentPlayer()))    {
                updated.remove(habitat.getCurrentPlayer());
                members = updated;
            }
        }
    }

    /**
     * Draws nothing until onItemSelected has set the own player and members.
     */
    private void updateView() {
        if (view != null && player != null && members != null) {
            view.showMembers(player, sorting, members, selectedPlayers, disableReasons, reservationCounts,
                    selectedMember, maxReservations);
        }
    }

    /**
     * Counts, for each member, the reservations that pass the status and canShowHabitats checks
     * and belong to that member. Example with maxReservations 3: a member with three such entries
     * elsewhere gets LIMIT_REACHED; if one of them is this habitat with status 1 the member gets
     * ALREADY_RESERVED instead, since that is set first and LIMIT_REACHED only fills members
     * without a reason. With maxReservations 0 every member not already reserved gets
     * LIMIT_REACHED.
     */
    private void computeDisableReasons() {
        disableReasons.clear();
        // When an input is missing, reservationCounts keeps its previous value.
        if(members == null || habitat == null || habitatReservations == null) return;
        reservationCounts = new HashMap<>();
        for (Player playerIter : (Iterable<Player>) members) {
            reservationCounts.put(playerIter, 0);
            for (ReservationEntry reservation : (Iterable<ReservationEntry>) habitatReservations) {
                // Entries with status 2 are not counted; status 1 on this habitat marks it as already reserved
                if (2 != reservation.getStatus() && reservation.getPlayerBuilding().canShowHabitats()
                        && reservation.getPlayerBuilding().getId() == playerIter.getId()) {
                    Integer oldValue = reservationCounts.get(playerIter);
                    reservationCounts.put(playerIter, oldValue + 1);
                    if(reservation.getHabitat().getId2() == habitat.getId2() &&
                            reservation.getStatus() == 1) {
                        disableReasons.put(playerIter, DisableType.ALREADY_RESERVED);
                    }
                }
            }
        }

        for(Map.Entry<Player, Integer> entry : reservationCounts.entrySet()) {
            if(entry.getValue() >= maxReservations && !disableReasons.containsKey(entry.getKey()))    {
                disableReasons.put(entry.getKey(), DisableType.LIMIT_REACHED);
            }
        }
    }

    /**
     * Replaces both the id deque and selectedPlayers from the stored string; duplicate ids are
     * dropped by the set conversion.
     */
    private void loadLastAssigned() {
        String rawIds = ResourceManager.getInstance().getDefaultPreferences().getString(lastAssignedKey(), null);
        recentlyAssigned.clear();
        selectedPlayers.clear();
        recentlyAssigned.addAll(ArrayUtils.toSet(StringUtils.parseIntArray(rawIds)));
        // The ids stay in the deque even without members, so a later save still writes them.
        if(members == null) return;
        for(Integer id : (Iterable<Integer>) (Iterable<?>) recentlyAssigned) {
            Player p = (Player) members.findById(id);
            // Ids of players not in members, such as former members or the habitat's current
            // player, are skipped.
            if(p != null) {
                selectedPlayers.add(p);
            }
            selectedPlayers = selectedPlayers.sorted(sorting, reservationCounts);
        }
    }

    /**
     * The confirm sound plays whenever a response arrives, but the id is recorded and the view
     * reloaded only while a view is attached.
     */
    private void onSaveResponse(int playerId, BkServerResponse bkServerResponse) {
        SoundManager.playConfirm();
        if(view == null) return;
        saveLastAssigned(playerId);
        view.reloadData();
    }

    private void saveLastAssigned(int playerId) {
        // An id already in the deque is neither added again nor rewritten to preferences.
        if(!recentlyAssigned.contains(playerId)) {
            recentlyAssigned.add(playerId);
            ResourceManager.getInstance().getDefaultPreferences().edit().putString(lastAssignedKey(), StringUtils.collectionToString(recentlyAssigned)).apply();
        }
    }

    @Override
    public void onUpdate() {
        // Needs a factory, a loaded habitat and a ticked member. Example: member id 42 on habitat
        // id2 7 sends the dictionary built from {42: [7]}.
        if (factory != null && habitat != null && selectedMember != null) {
            Map<Integer, List<Integer>> reservation = new HashMap<>();
            List<Integer> habitats = new ArrayList<>();
            habitats.add(habitat.getId2());
            // Captured so the callback records the member that was sent, even if the selection
            // changes before the response.
            final int playerId = selectedMember.getId();
            reservation.put(playerId, habitats);
            String data = new ActionDictionaryBuilder().build(reservation);
            requestQueue.send(factory, data, (ResultCallback) bkServerResponse -> onSaveResponse(playerId, (BkServerResponse) bkServerResponse));
        }
    }

    @Override
    public void onItemSelected(Database database, Player2 selfPlayer, int habitatId, String token) {
        // Both the habitat and the own alliance must exist, otherwise the view shows the error
        // dialog.
        PublicHabitat target = database.getPublicHabitat(habitatId);
        Alliance alliance = database.getAlliance(selfPlayer.getAllianceInfo().getId());
        if (target != null && alliance != null) {
            player = selfPlayer;
            habitat = target;
            slotSuffix = token;
            sorting = Players.getReservationSorting();
            sortDescending = Players.loadShowAll();
            sorting.setShowAll(sortDescending);
            members = alliance.getPlayers();
            habitatReservations = database.getReservations();
            maxReservations = selfPlayer.getAlliance2().getHabitatReservationCount();
            // Drop the habitat's current player from the member list
            removeUnavailablePlayers();
            // Counts must exist before sorting, because sorted takes them, and before
            // loadLastAssigned, which sorts the recent list by them and runs after the current
            // player is removed.
            computeDisableReasons();
            members = members.sorted(sorting, reservationCounts);
            loadLastAssigned();
            updateView();
        } else {
            notifyNoHabitat();
        }
    }

    @Override
    public void onCancel() {
        // Does nothing until a member is ticked; the dialog's OK button leads on to onUpdate.
        if (view != null && habitat != null && selectedMember != null) {
            view.showConflictDialog(habitat.getDisplayName(), selectedMember.getName());
        }
    }

    @Override
    public void onSelect(Player item) {
        // One member is kept across both sections; the redraw rebuilds every checkbox from it.
        selectedMember = item;
        if (view != null) {
            view.enableSaving();
        }
        updateView();
    }

    @Override
    public void toggleSortOrder() {
        // The flag is saved before re-sorting with the current sorting.
        sortDescending = !sortDescending;
        Players.saveShowAll(sortDescending);
        onPlayerChanged(sorting);
    }

    @Override
    public void onPlayerChanged(Players.Sorting order) {
        // Before onItemSelected has loaded members this returns early, which also covers
        // toggleSortOrder passing a still-null sorting.
        if (view != null && members != null) {
            order.setShowAll(sortDescending);
            members = members.sorted(order, reservationCounts);
            selectedPlayers = selectedPlayers.sorted(order, reservationCounts);
            sorting = order;
            Players.setReservationSorting(sorting);
            updateView();
        }
    }

    private String lastAssignedKey() {
        // Keys the recent list by slotSuffix, so each token value has its own stored list.
        return "last_assigned_players" + slotSuffix;
    }

    @Override
    public void onResult(RxNetHandlerFactory factory) {
        // Must arrive before onUpdate can send a reservation.
        this.factory = factory;
    }

    public void setView(AssignReservationMembersView view) {
        this.view = view;
    }

    @Override
    public void attachObserver(MvpView view) {
        setView((AssignReservationMembersView) view);
    }

    @Override
    public void onDestroyView() {
        // Every view call in this class checks for null, so view calls after this are dropped.
        view = null;
    }

    /**
     * Reason a member's checkbox is disabled; each constant names the string the section can show
     * instead of the subtitle.
     */
    public enum DisableType {
        ALREADY_RESERVED {
            @Override
            public int getMessageResource() {
                return StringIds.already_reserved;
            }
        },
        LIMIT_REACHED {
            @Override
            public int getMessageResource() {
                return StringIds.reservation_limit_reached;
            }
        };

        abstract int getMessageResource();
    }
}
