/*
 * Declares the calls the reservation presenter makes on its screen: render both member lists with
 * disable reasons, counts, the current selection and the limit; show the confirmation or error
 * dialog; enable saving; and reload.
 */
package com.dorrefen.bk.ui.game.castle.map.castle.reservation;

import mvp.MvpView;

import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Players;

import java.util.Map;

public interface AssignReservationMembersView extends MvpView{

    void showMembers(Player2 self, Players.Sorting sorting, Players allMembers, Players lastSelected, Map<Player, AssignReservationMembersPresenter.DisableType> disableReasons, Map<Player, Integer> reservationCounts,
                     Player currentSelection, int reservationLimit);

    void showConflictDialog(String habitatName, String playerName);

    void showErrorDialog();

    void enableSaving();

    void reloadData();

}
