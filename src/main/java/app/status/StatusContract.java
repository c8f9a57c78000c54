/*
 * Presenter side of the status screen: it receives the player and defaults to show, plus the
 * protection and vacation clicks.
 */
package app.status;

import app.callback2.ActionCallback;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.server.DefaultValues;

interface StatusContract extends ViewLifecycle, ActionCallback {
    void showPlayerStatus(Player2 player, DefaultValues values);
    void onProtectionClicked();
    void onVacationClicked();
}
