package com.dorrefen.bk.ui.main.gameoptions.notifications;

import mvp.MvpView;

import com.dorrefen.bk.ui.main.gameoptions.GameOption;

import java.util.List;
import java.util.Map;

import options.GameOptionReader;

/**
 * View that shows notification options grouped, with each option's checked state kept in a map.
 */
public interface NotificationOptionsView extends MvpView {

    void bindOptions(Map<GameOption.Group, List<GameOption>> options, GameOptionReader gameOptionReader);

    void showGroup(GameOption.Group group, List<GameOption> options, Map<GameOption, Boolean> optionState);

    void refreshOptions();

    void showLoading();

    void setPushChecked(boolean isChecked);

    void hideLoading();

}
