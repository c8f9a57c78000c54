package com.dorrefen.bk.ui.main.heroes.overview;

import com.dorrefen.bk.model.RankTable;
import com.dorrefen.bk.ui.main.background.BackgroundView;

import app.callback2.Action;
import mvp.DialogView;
import mvp.MvpView;

/**
 * Status list view, which also shows dialogs and a background.
 */
public interface LordStatusListView extends MvpView, DialogView, BackgroundView {
    void showSortedList(LordStatusModelList list, LordStatusModelList.Sorting currentSorting, boolean playerAlliance);

    void refreshStatusList(LordStatusModelList list, LordStatusModelList.Sorting nickname, boolean playerAlliance);

    /**
     * The animate flag chooses whether a re-sort is animated.
     */
    void showSortedStatus(LordStatusModelList list, LordStatusModelList.Sorting sorting, boolean playerAlliance, boolean animate);

    void setStatusSorting(LordStatusModelList list, LordStatusModelList.Sorting sorting, boolean playerAlliance);

    /**
     * Shows one status row with its rank out of playerCount players.
     */
    void showStatusRow(boolean player, int value, RankTable.Rank rank, int playerCount);

    void hideLoading();

    void showLoading();

    /**
     * onSelected runs after a choice is made in the dialog.
     */
    void showStatusDialog(int nickname, int skillId, Action onSelected);
}
