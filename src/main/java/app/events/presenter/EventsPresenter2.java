/*
 * Declares the calls the events fragment makes on its presenter: loading and reloading data and
 * habitats, the game-loaded hook, setting tasks and the sort option, binding a search stream, and
 * finding an event by id. It also takes on the view-lifecycle and action-callback roles of the
 * interfaces it extends.
 */
package app.events.presenter;

import android.content.Context;

import app.callback2.ActionCallback;
import app.callback2.ActionCallbackBase;
import app.model.collections.BuildingList;
import app.support.GameSession;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.server.DefaultValues;
import com.trello.rxlifecycle3.LifecycleProvider;

import io.reactivex.Observable;

import java.util.List;

interface EventsPresenter2 extends ViewLifecycle, ActionCallback, ActionCallbackBase {

    void reloadData();
    void onGameLoaded(GameSession session);

    void setTasks(List eventItems);

    void setSortOption(String option);

    /**
     * initMenu passes the search view's text-change stream and the fragment as lifecycle provider.
     */
    void bindSearch(Observable searchField, LifecycleProvider callback);

    void loadHabitats(
            Context context,
            Session session,
            DefaultValues defaultValues,
            BuildingList habitats,
            PreferenceStore prefs);

    void reloadHabitats();

    /**
     * EventsFragment.selectEvent treats a null result as no event and pushes nothing.
     */
    EventItem findNotification(String id);
}
