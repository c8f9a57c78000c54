/*
 * Key-value settings storage with typed getters that take a fallback value. Writes go through an
 * editor from edit.
 */
package com.dorrefen.bk.ext;

import java.util.Map;
import java.util.Set;

public interface PreferenceStore {

    long getLong(String id, long defaultValue);

    boolean getBoolean(String id, boolean b);

    Map getAll();

    Set<String> getStringSet(String id, Set<String> defaultValues);

    boolean contains(String id);

    int getInt(String id, int defaultValue);

    float getFloat(String key, float defaultValue);

    PreferencesEditor edit();

    String getString(String id, String defaultValue);

    /**
     * Each put, remove and clear returns the editor, so several changes can be chained before
     * ending with apply or commit.
     */
    interface PreferencesEditor {
        PreferencesEditor putString(String id, String value);

        PreferencesEditor putLong(String id, long value);

        PreferencesEditor remove(String id);

        PreferencesEditor clear();

        PreferencesEditor putBoolean(String id, boolean toggle);

        PreferencesEditor putInt(String id, int value);

        void apply();

        void commit();
        PreferencesEditor putStringSet(String id, Set<String> value);
        PreferencesEditor putFloat(String key, float value);
    }
}
