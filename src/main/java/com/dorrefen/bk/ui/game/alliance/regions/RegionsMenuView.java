/*
 * Lifecycle-bound contract with one call that shows the regions menu from an Android Context and
 * the game model.
 */
package com.dorrefen.bk.ui.game.alliance.regions;

import android.content.Context;

import app.model.collections.GameModel;
import app.view.lifecycle.ViewLifecycle;

public interface RegionsMenuView extends ViewLifecycle {
    void showRegionsMenu(Context context, GameModel game);
}
