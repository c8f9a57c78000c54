/*
 * Builds a list section of sound options for one group. Rows other than SELECT_SOUND show a
 * checkbox whose state comes from the preference store, where a missing key defaults to true and
 * is saved as true, and they report toggles to the listener. The SELECT_SOUND row has no checkbox
 * and is the only selectable row; selecting it passes its option to the callback.
 */
package com.dorrefen.bk.ui.main.gameoptions;

import android.content.Context;

import app.section.Section;
import app.callback2.FormattedText;
import app.callback2.ResultCallback;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.List;

public class SoundOptionSection extends Section {

    private final SoundOption.Group group;
    private final List options;
    private final FormattedText listener;
    private final PreferenceStore settings;

    public SoundOptionSection(SoundOption.Group group,
                              List options,
                              PreferenceStore settings,
                              ResultCallback<SoundOption> callback,
                              FormattedText<SoundOption, Boolean> listener) {
        this.group = group;
        this.settings = settings;
        this.listener = listener;
        this.options = options;
        // The selection listener maps a row index to options.get(index) and hands that option to
        // the callback.
        setSelectionListener(index -> onSoundSelected(callback, index));
    }

    private void onSoundSelected(ResultCallback callback, int position) {
        callback.onResult(options.get(position));
    }

    @Override
    public int headerResId() {
        return group.getName();
    }

    @Override
    public int itemCount2() {
        return options.size();
    }

    @Override
    public Class cellClass(int index) {
        return MainCell.class;
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public String sectionName() {
        return "SoundOptionsSection";
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        MainCell mainCell = (MainCell) cell;
        // Both flags are false for every sound row.
        mainCell.setContentVisible(false, false);

        SoundOption soundOption = (SoundOption) options.get(position);
        // SELECT_SOUND rows get no checkbox; they act through selection instead.
        if (soundOption != SoundOption.SELECT_SOUND) {
            mainCell.setCheckBox(isOptionEnabled(soundOption), value -> {
                onOptionChanged(soundOption, (Boolean) value);
            });
        }

        mainCell.setImageRes(soundOption.getIconResource());
        mainCell.setTitle(ResourceManager.getInstance().getStringFromContext(context,
                soundOption.getItemTextResource()));
    }

    private boolean isOptionEnabled(SoundOption soundOption) {
        String preferencesKey = soundOption.getPreferencesKey();
        // A key that is not yet stored is written as true before it is read, so the first bind of
        // a new option saves it as enabled; the read below also defaults to true.
        if (!settings.contains(soundOption.getPreferencesKey())) {
            PreferenceStore.PreferencesEditor preferencesEditor = settings.edit();
            preferencesEditor.putBoolean(preferencesKey, true);
            preferencesEditor.apply();
        }

        return settings.getBoolean(preferencesKey, true);
    }

    private void onOptionChanged(SoundOption soundOption, Boolean value) {
        listener.accept(soundOption, value);
    }

    @Override
    protected boolean isItemSelectable(int position) {
        // Only SELECT_SOUND rows are selectable; checkbox rows report changes through the listener
        // instead.
        return options.get(position) == SoundOption.SELECT_SOUND;
    }
}
