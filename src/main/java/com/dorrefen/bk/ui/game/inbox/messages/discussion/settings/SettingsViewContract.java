package com.dorrefen.bk.ui.game.inbox.messages.discussion.settings;

import app.contract.ErrorView;

/**
 * View contract of the settings view.
 */
public interface SettingsViewContract extends ErrorView {

    /**
     * Receives the discussion's push subscription and whether push messages are enabled at all.
     */
    void addNotificationsSection(boolean enabled, boolean pushEnabled);
}
