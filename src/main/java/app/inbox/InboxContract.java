package app.inbox;

import app.callback2.ActionCallback;
import app.callback2.ActionCallbackBase;
import app.callback2.ResultCallback;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.model.GameSession;
import com.dorrefen.bk.model.alliance.AllianceReport;
import com.dorrefen.bk.model.server.DefaultValues;

import app.notes.NoteStore;

/**
 * What the inbox screen asks of its presenter. showDefaults starts the first load; the other calls
 * do nothing before it.
 */
public interface InboxContract extends ViewLifecycle, ActionCallbackBase, ActionCallback {

    /** Deletes the entries named in sectionNames from the section with that id (0: system messages). */
    void showAlert(int sectionId, String... sectionNames);

    /** Loads the inbox overview from the server; true on the first load. */
    void setLoading(boolean requestPosts);

    void showDefaults(DefaultValues defaults, GameSession gameSession, PreferenceStore prefs, NoteStore list);

    void showAlliance(AllianceReport report);

    /** Deletes the forum threads named in sectionName. */
    void showMessages(boolean showRefreshEvent, String... sectionName);

    void setSortOption(int sortOptionIndex);

    void showAllianceDetail(AllianceReport report, ResultCallback onAllianceLoaded);
}
