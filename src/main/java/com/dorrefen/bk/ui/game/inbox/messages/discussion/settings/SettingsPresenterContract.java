/*
 * Declares the settings presenter contract: a ProgressView that is set up with a preference store,
 * a session and a discussion id.
 */
package com.dorrefen.bk.ui.game.inbox.messages.discussion.settings;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.model.Session;

import app.contract.ProgressView;

/**
 * View contract of the settings presenter.
 */
public interface SettingsPresenterContract extends ProgressView {

    void initialize(PreferenceStore user, Session gameSession, String discussionId);
}
