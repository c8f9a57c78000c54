/*
 * Calls the member list fragments make on their presenter: initialize with the session and
 * alliance id first, then filtering, sorting and opening the selected members.
 */
package app.alliance2;

import app.callback2.ActionCallback;
import app.callback2.ActionCallbackBase;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.Session;

public interface AllianceMembersPresenterContract extends ViewLifecycle, ActionCallback,
                                                          ActionCallbackBase {

    void initialize(Session alliance, int playerId);

    void filterByName(String nameFilter);

    void openSelectedMembers();

    void setSorting(Players.Sorting sorting);
}
