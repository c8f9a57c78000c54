package com.dorrefen.bk.ui.main.gameoptions.notifications;

import app.view.lifecycle.ViewLifecycle;
import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.ui.main.gameoptions.GameOption;
import push.GameOptionReader;

/**
 * Presenter for notification options; bind must run before refreshView or option changes have
 * data to work on.
 */
public interface NotificationOptionsPresenter extends ViewLifecycle {
    void bind(Session session, PreferenceStore preferenceStore, GameOptionReader gameOptionReader);

    void refreshView();

    void setOptionValue(GameOption option, boolean value);

    void setAllOptions(boolean value);

    void toggleExpanded();

    /**
     * True when an option differs from its state at bind time.
     */
    boolean hasChanges();
}
