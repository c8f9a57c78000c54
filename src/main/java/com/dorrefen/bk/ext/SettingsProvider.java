/*
 * Hands out the PreferenceStore identified by a string id.
 */
package com.dorrefen.bk.ext;

public interface SettingsProvider {
    PreferenceStore getSettings(String id);
}
