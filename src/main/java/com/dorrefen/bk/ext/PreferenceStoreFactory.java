package com.dorrefen.bk.ext;

/**
 * Opens the preference store of the given name.
 */
public interface PreferenceStoreFactory {

    PreferenceStore getStore(String name);
}
