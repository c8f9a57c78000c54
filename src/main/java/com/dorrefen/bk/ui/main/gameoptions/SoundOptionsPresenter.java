/*
 * Declares the sound options presenter: it takes a preference store, handles option toggles,
 * reports whether saved and current values differ, and rebuilds the view.
 */
package com.dorrefen.bk.ui.main.gameoptions;

import com.dorrefen.bk.ext.PreferenceStore;

import app.callback2.ActionCallbackBase;
import app.view.lifecycle.ViewLifecycle;

public interface SoundOptionsPresenter extends ViewLifecycle, ActionCallbackBase {
    void attachSettings(PreferenceStore preferenceStore);

    void onSoundOptionChanged(SoundOption option, boolean enabled);

    boolean hasUnsavedChanges();

    /** Rebuilds all sound option groups on the attached view. */
    void refreshView();
}
