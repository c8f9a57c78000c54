package com.dorrefen.bk.ui.game.inbox.messages.discussion.settings;

import app.contract.ErrorView;

/**
 * View contract of the settings view.
 */
public interface SettingsViewContract extends ErrorView {

    /**
     * Receives the push and sound notification toggles as two separate flags.
     */
    void setNotificationFlags(boolean push, boolean sound);
}
