/*
 * Notification options view built section by section: it clears sections, adds permission,
 * select-all and per-group sections (each group with its options and a selected-state map),
 * submits them, and applies push bits keyed by integer.
 */
package com.dorrefen.bk.ui.main.gameoptions.notifications;

import mvp.MvpView;
import com.dorrefen.bk.ui.main.gameoptions.GameOption;

import java.util.List;
import java.util.Map;

import push.GameOptionReader;

public interface NotificationOptionsView extends MvpView {
    void clearSections();

    void addPermissionSection();

    void addSelectAllSection(boolean selectAll);

    void addGroupSection(GameOption.Group group, List<GameOption> gameOptions, Map<GameOption, Boolean> selectedOptions);

    void submitSections();

    void applyPushBits(Map<Integer, Boolean> pushBitSet, GameOptionReader pushNotificationHandler);
}
