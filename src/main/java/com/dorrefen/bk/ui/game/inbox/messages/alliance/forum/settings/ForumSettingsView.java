/*
 * View contract for forum settings that shows the forum title, passed together with a Database,
 * and the forum description, and that also carries lifecycle and action callbacks.
 */
package com.dorrefen.bk.ui.game.inbox.messages.alliance.forum.settings;

import app.callback2.ActionCallback;

import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.Database;

public interface ForumSettingsView extends ViewLifecycle, ActionCallback {
    void showForumTitle(Database database, String forumTitle);

    void showForumDescription(String forumDescription);
}
