/*
 * Presents sound options backed by a preference store. attachSettings keeps the store, starts
 * fresh value maps and rebuilds every group on the view. Toggles are written straight to the store
 * and also passed to the view for music and effects. Both value maps begin as immutable empty
 * maps, so attachSettings must run before any option is saved. toggleSortOrder flips a flag that
 * reverses each group's rows and then rebuilds the view.
 */
package com.dorrefen.bk.ui.main.gameoptions;

import com.dorrefen.bk.ext.PreferenceStore;

import mvp.MvpView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

class SoundOptionsPresenterImpl implements SoundOptionsPresenter {

    /**
     * False lists each group in the order SoundOption.optionsByGroup gives; true reverses it.
     */
    private final AtomicBoolean reversed = new AtomicBoolean(false);
    private SoundOptionsView view;
    private PreferenceStore soundSettings;
    /**
     * Replaced by LinkedHashMaps in attachSettings; until then any put, as in saveOption, throws
     * UnsupportedOperationException.
     */
    private Map currentValues = Collections.emptyMap();
    private Map savedValues = Collections.emptyMap();

    /**
     * Populates the view with the available sound options of the given group.
     */
    private void populateGroup(SoundOptionsView view, SoundOption.Group group,
                               boolean reversed) {
        List optionsForGroup = (List) SoundOption.optionsByGroup.get(group);
        // A group with no entry in optionsByGroup is skipped entirely.
        if (optionsForGroup != null) {
            List availableOptions = new ArrayList();

            for (SoundOption option : (List<SoundOption>) optionsForGroup) {
                if (option.isAvailable()) {
                    availableOptions.add(option);
                }
            }

            if (reversed) {
                Collections.reverse(availableOptions);
            }

            // Without a store the rows are still shown but neither map is filled. With a store,
            // each value is read with a default of true and written to both maps, so the two agree
            // right after a rebuild.
            if (this.soundSettings != null) {
                for (SoundOption option : (List<SoundOption>) availableOptions) {
                    boolean value = this.soundSettings.getBoolean(option.getPreferencesKey(), true);
                    this.currentValues.put(option, value);
                    this.savedValues.put(option, value);
                }
            }
            // Empty groups, including those whose options are all unavailable, are not shown.
            if (!availableOptions.isEmpty()) {
                view.showGroup(group, availableOptions);
            }
        }
    }

    /**
     * Stores the value of the given option.
     *
     * @param option the option to save
     * @param value  the value of the setting
     */
    public void saveOption(SoundOption option, boolean value) {
        // The store is written only while attached, but savedValues is updated either way;
        // currentValues is left unchanged.
        if (this.soundSettings != null) {
            PreferenceStore.PreferencesEditor editor = this.soundSettings.edit();
            editor.putBoolean(option.getPreferencesKey(), value);
            editor.apply();
        }
        this.savedValues.put(option, value);
    }

    /**
     * Rebuilds all sound option groups on the attached view.
     */
    public void refreshView() {
        if (this.view != null) {
            // Every group is rebuilt between beginUpdates and endUpdates; with no view attached
            // nothing happens, and the maps are left unchanged too.
            this.view.beginUpdates();
            for (SoundOption.Group group : SoundOption.Group.values()) {
                populateGroup(this.view, group, this.reversed.get());
            }
            this.view.endUpdates();
        }
    }

    @Override
    public void onSoundOptionChanged(SoundOption option, boolean enabled) {
        // SELECT_SOUND is never saved. MUSIC and EFFECTS also go to an attached view: turning
        // MUSIC off saves false and calls setMusicEnabled(false).
        if (option != SoundOption.SELECT_SOUND) {
            this.saveOption(option, enabled);
        }
        if (option == SoundOption.MUSIC) {
            if (this.view != null) {
                this.view.setMusicEnabled(enabled);
            }
        } else if (this.view != null && option == SoundOption.EFFECTS) {
            this.view.setEffectsEnabled(enabled);
        }
    }

    @Override
    public void toggleSortOrder() {
        // Flips false to true or back, then rebuilds so every group appears in the new order.
        boolean currentState = reversed.get();
        currentState = !currentState;
        reversed.set(currentState);
        refreshView();
    }

    @Override
    public void onDestroyView() {
        // The value maps are kept, so hasUnsavedChanges still answers from the last rebuild and
        // saves.
        this.view = null;
        this.soundSettings = null;
    }

    @Override
    public void attachObserver(MvpView view) {
        // The observer must be a SoundOptionsView, or the cast throws a ClassCastException.
        attachView((SoundOptionsView) view);
    }

    @Override
    public void attachSettings(PreferenceStore soundSettings) {
        this.soundSettings = soundSettings;
        // Insertion-ordered maps, filled by the refresh below; attachView must come first for that
        // refresh to fill anything.
        this.currentValues = new LinkedHashMap();
        this.savedValues = new LinkedHashMap();
        refreshView();
    }

    @Override
    public boolean hasUnsavedChanges() {
        // True as soon as one saved option's current value differs; an empty savedValues gives
        // false.
        Set<Map.Entry> e = savedValues.entrySet();
        boolean changed = false;
        for (Map.Entry entry : e) {
            if (this.currentValues.get(entry.getKey()) != entry.getValue()) {
                changed = true;
                break;
            }
        }
        return changed;
    }

    /**
     * Does not refresh; attachSettings or refreshView must follow to fill the view.
     */
    public void attachView(SoundOptionsView view) {
        this.view = view;
    }

}
