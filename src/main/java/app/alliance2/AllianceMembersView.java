/*
 * Callbacks a presenter uses to show the sorted member list and to open the screen for the
 * selected members.
 */
package app.alliance2;

import com.dorrefen.bk.model.Players;

import mvp.MvpView;
import mvp.RefreshView;

public interface AllianceMembersView extends MvpView, RefreshView {

    void openSelectedMembers(int[] ids);

    void loadMembers(Players filteredPlayers, Players.Sorting sorting, boolean isInAlliance);

}
