/*
 * MVP dialog view through which forum settings input shows name and description errors.
 */
package com.dorrefen.bk.ui.game.inbox.messages.alliance.forum.settings;

import mvp.DialogView;
import mvp.MvpView;

public interface ForumSettingsInputView extends MvpView, DialogView {
    void showNameError(String text);

    void showDescriptionError(String text);
}
