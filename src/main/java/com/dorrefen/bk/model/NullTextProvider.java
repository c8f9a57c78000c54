/*
 * Implements ResourceProvider with no text: every lookup and format call returns null, isUpToDate
 * is always false, and storing or clearing translations does nothing. NullSession returns a new
 * one from getTextProvider.
 */
package com.dorrefen.bk.model;

import android.content.Context;

import java.util.List;
import java.util.Map;

import app.translation.ResourceProvider;

public class NullTextProvider implements ResourceProvider {

    @Override
    public boolean isUpToDate() {
        return false;
    }

    @Override
    public CharSequence getTranslation(Context context, String textIdentifier) {
        // Callers get null, not text, and must check before use.
        return null;
    }

    @Override
    public CharSequence translateWithArgs(Context context, String textIdentifier, String... replacements) {
        return null;
    }

    @Override
    public CharSequence formatWithArgs(Context context, String identifier, List textIdentifier) {
        return null;
    }

    @Override
    public void storeTranslations(Map textTable, String identifier) {
        // Do nothing
    }

    @Override
    public void clearCache() {
        // Do nothing
    }
}
