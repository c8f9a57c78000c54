package com.dorrefen.bk.ui.main.gameoptions.notifications;

import app.callback2.ActionCallbackBase;

import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.ui.main.gameoptions.GameOption;

import options.GameOptionReader;

/**
 * Presenter for notification options; loadOptions must run before refresh or option changes have
 * data to work on.
 */
public interface NotificationOptionsPresenter extends ViewLifecycle, ActionCallbackBase {

    void onOptionChanged(GameOption option, boolean checked);

    void setPushEnabled(boolean enabled);

    void loadOptions(Session session, PreferenceStore preferenceStore, GameOptionReader gameOptionReader);

    void refresh();

    boolean isPushEnabled();

}
