/*
 * Receives menu items, title and options menu id when the shown stack changes.
 */
package com.dorrefen.bk.ui.main;

import app.ui.base.MenuConfig;

public interface StackChangeListener {
    void onStackChanged(MenuConfig[] items, String title, int currentIndex);
}
