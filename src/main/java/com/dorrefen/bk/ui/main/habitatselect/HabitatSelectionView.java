/*
 * Contract for a lifecycle-bound habitat selection screen: it takes a selection callback, shows
 * info from a preference store and a region name, toggles each habitat type, and reports whether
 * anything is selected.
 */
package com.dorrefen.bk.ui.main.habitatselect;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.model.habitat.PublicHabitat;

import app.callback2.ResultCallback;
import app.view.lifecycle.ViewLifecycle;

interface HabitatSelectionView extends ViewLifecycle {
    void setHabitats(ResultCallback onHabitatSelected);

    void showSelectionInfo(PreferenceStore prefs, String regionName);

    void setTypeSelected(PublicHabitat.Type.PublicType habitatType, boolean selected);

    boolean hasSelection();
}
