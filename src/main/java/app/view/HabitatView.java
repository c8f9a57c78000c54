/*
 * Calls for the habitat screen: switch to a tab by position, or show details built from defaults,
 * the game model, the session and stored preferences.
 */
package app.view;

import app.model.collections.GameModel;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.server.DefaultValues;

public interface HabitatView extends ViewLifecycle {
    void showTab(int tabPosition);

    void showHabitatDetails(DefaultValues defaultValues, GameModel model, Session session, PreferenceStore preferenceStore);
}
