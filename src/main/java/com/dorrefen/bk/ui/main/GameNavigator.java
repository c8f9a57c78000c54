package com.dorrefen.bk.ui.main;

import androidx.activity.result.ActivityResultLauncher;

/**
 * The game screen as its tab stacks see it: it hears stack changes, handles back requests and
 * opens the gold shop for a result.
 */
public interface GameNavigator extends StackChangeListener {
    void onBackRequested();

    ActivityResultLauncher getGoldShopLauncher();
}
