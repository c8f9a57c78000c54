package castle;

import app.view.lifecycle.ViewHost;

import app.callback2.ActionCallback;
import app.callback2.ActionCallbackBase;

import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.ReservationEntry;

interface HabitatListView extends ViewHost, ActionCallback, ActionCallbackBase {
    void onItemAction(ReservationEntry entry);

    void setSearchText(String searchText);

    /**
     * Values 0, 1 and 2 select grouping by date, by owner, or a flat list. Any other value makes
     * the rebuild throw.
     */
    void setFilterType(int filterType);

    void setSession(Session session);

    /** Reloads the reservations from the database and shows them again (the refresh menu item). */
    void reload();
}
