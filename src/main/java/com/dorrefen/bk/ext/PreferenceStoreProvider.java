package com.dorrefen.bk.ext;

/**
 * Hands out a named preference store (the application object serves it).
 */
public interface PreferenceStoreProvider {

    PreferenceStore getPreferences(String name);
}
