/*
 * Lifecycle-bound view contract for a players section: shows sorting and a refresh state, and
 * opens a discussion from a database, Player2 and session id.
 */
package app.discussion;

import app.callback2.ActionCallback;
import app.callback2.ActionCallbackBase;
import app.section.SectionView;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.Players;

public interface PlayersView extends ViewLifecycle, ActionCallback, SectionView, ActionCallbackBase {
    void showSorting(Players.Sorting sortBy);

    void openDiscussion(Database inbox, Player2 hostile, String sessionId);

    void showRefresh();
}
