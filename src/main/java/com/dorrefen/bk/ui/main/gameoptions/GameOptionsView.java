/*
 * Declares what the game options screen must offer. The add methods queue sections, showSections
 * displays them, clearSections empties the queue, applyRowState hands the selected world to a
 * reader, and the open methods launch sub-screens. GameOptionsFragment implements it and returns
 * itself from createView.
 */
package com.dorrefen.bk.ui.main.gameoptions;

import com.dorrefen.bk.model.server.BkServerWorld;

import push.GameOptionReader;
import mvp.DialogView;
import mvp.MvpView;

import java.util.List;
import java.util.Map;

interface GameOptionsView extends MvpView, DialogView {
    void addOptionsSection(GameOption.Group category,
                           List options,
                           Map optionStates);

    void addGroupSection(GameOption.Group category,
                         List options,
                         Map viewStateProvider);

    void addVersionSection(int version);

    void addNotificationSection();

    void addWorldSection(BkServerWorld world);

    void showSections(boolean applyDarkTheme);

    void clearSections();

    void applyRowState(boolean refresh,
                       int position,
                       GameOptionReader optionReader);

    void openLanguageOptions();

    void openAppIconOptions();

    void openAdvancedOptions();
}
