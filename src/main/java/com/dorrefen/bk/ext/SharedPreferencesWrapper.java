/*
 * Adapts Android SharedPreferences to the PreferenceStore interface. Each getter forwards straight
 * to the wrapped preferences with the caller's default. edit() wraps a fresh
 * SharedPreferences.Editor in a PreferencesEditor, whose put, remove and clear methods forward and
 * return the same wrapper for chaining. Nothing is stored until apply or commit is called on that
 * wrapper.
 */
package com.dorrefen.bk.ext;

import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public final class SharedPreferencesWrapper implements PreferenceStore {

    /**
     * The wrapped preferences, fixed at construction; every read goes to it.
     */
    private final SharedPreferences preferences;

    /**
     * Forwards edits to one SharedPreferences.Editor and returns itself from each change so calls
     * can be chained.
     */
    public static final class PreferencesEditor implements PreferenceStore.PreferencesEditor {

        private final SharedPreferences.Editor editor;

        private PreferencesEditor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public static PreferencesEditor of(SharedPreferences.Editor editor) {
            return new PreferencesEditor(editor);
        }

        /**
         * Updates the in-memory preferences at once and writes to disk in the background.
         */
        @Override
        public void apply() {
            editor.apply();
        }

        /**
         * Writes synchronously; the boolean success result from the editor is dropped.
         */
        @Override
        public void commit() {
            editor.commit();
        }

        @Override
        public PreferenceStore.PreferencesEditor putString(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        @Override
        public PreferenceStore.PreferencesEditor putLong(String key, long value) {
            editor.putLong(key, value);
            return this;
        }

        @Override
        public PreferenceStore.PreferencesEditor remove(String key) {
            editor.remove(key);
            return this;
        }

        /**
         * SharedPreferences runs a clear before the editor's other changes whatever the call
         * order, so puts in the same batch survive it.
         */
        @Override
        public PreferenceStore.PreferencesEditor clear() {
            editor.clear();
            return this;
        }

        @Override
        public PreferenceStore.PreferencesEditor putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        @Override
        public PreferenceStore.PreferencesEditor putInt(String key, int value) {
            editor.putInt(key, value);
            return this;
        }

        @Override
        public PreferenceStore.PreferencesEditor putFloat(String key, float value) {
            editor.putFloat(key, value);
            return this;
        }

        @Override
        public PreferenceStore.PreferencesEditor putStringSet(String key, Set values) {
            editor.putStringSet(key, values);
            return this;
        }
    }

    private SharedPreferencesWrapper(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static SharedPreferencesWrapper of(SharedPreferences preferences) {
        return new SharedPreferencesWrapper(preferences);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    @Override
    public Map getAll() {
        return preferences.getAll();
    }

    /**
     * Returns defValues when the key is absent.
     */
    @Override
    public Set getStringSet(String key, Set defValues) {
        return preferences.getStringSet(key, defValues);
    }

    @Override
    public boolean contains(String key) {
        return preferences.contains(key);
    }

    @Override
    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    @Override
    public float getFloat(String key, float defValue) {
        return preferences.getFloat(key, defValue);
    }

    /**
     * Each call wraps a new editor, so changes in one editor are not visible through another until
     * applied or committed.
     */
    @Override
    public PreferenceStore.PreferencesEditor edit() {
        return PreferencesEditor.of(preferences.edit());
    }

    @Override
    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }
}
