/*
 * Extends the view lifecycle with showing a dialog tied to a preference store and position, a
 * loading toggle and a readiness query.
 */
package app.priterix;

import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.ext.PreferenceStore;

public interface DialogView extends ViewLifecycle {

    void presentDialog(String message, PreferenceStore preferenceStore, int position);

    void setLoading(boolean isLoading);

    boolean isReady();
}
