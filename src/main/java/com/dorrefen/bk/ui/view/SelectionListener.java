package com.dorrefen.bk.ui.view;

/**
 * Told when a view's selected state changes.
 */
public interface SelectionListener {
    void onSelectionChanged(boolean selected);
}
