/*
 * View contract that shows thread details from alliance preferences, scrolls, and hides progress.
 */
package forum.view;

import com.dorrefen.bk.ext.PreferenceStore;

import app.view.lifecycle.ViewLifecycle;

public interface ThreadDetailView extends ViewLifecycle {

    void showThread(PreferenceStore alliancePreferences);

    void scrollTo(int position);

    void hideProgress();
}
