package com.dorrefen.bk.model;

import android.content.Context;

import java.util.List;
import java.util.Map;

import resources.ResourceProvider;

/**
 * Empty text provider: it reports itself as not loaded, returns null for every text and ignores
 * writes, so callers must handle null.
 */
public class NullTextProvider implements ResourceProvider {

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public CharSequence getText(Context context, String textIdentifier) {
        return null;
    }

    @Override
    public CharSequence formatText(Context context, String textIdentifier, String... replacements) {
        return null;
    }

    @Override
    public CharSequence formatList(Context context, String identifier, List textIdentifier) {
        return null;
    }

    @Override
    public void putTextTable(Map textTable, String identifier) {
        // Do nothing
    }

    @Override
    public void invalidate() {
        // Do nothing
    }
}
