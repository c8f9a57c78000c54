/*
 * Contract for the lord list screen. The presenter adds a description section, then favorite,
 * available, upgradable and locked lord sections, each given the current sorting and whether the
 * player is the viewer's own. Then it publishes them.
 */
package com.dorrefen.bk.ui.main.heroes.overview;

import com.dorrefen.bk.model.RankTable;
import com.dorrefen.bk.ui.main.background.BackgroundView;

import app.callback2.Action;
import mvp.DialogView;
import mvp.MvpView;

public interface LordStatusListView extends MvpView, DialogView, BackgroundView {
    void addDescriptionSection(boolean heroEnabled, int availableHeroCount, RankTable.Rank rank, int heroesUnlocked);

    void addFavoriteLordsSection(LordStatusModelList favoriteLords, LordStatusModelList.Sorting currentSorting, boolean isOwnPlayer);

    /**
     * Only the available section also takes a flag for an active filter.
     */
    void addAvailableLordsSection(LordStatusModelList availableLords, LordStatusModelList.Sorting currentSorting, boolean isOwnPlayer, boolean isFilterActive);

    void addUpgradableLordsSection(LordStatusModelList upgradableLords, LordStatusModelList.Sorting currentSorting, boolean isOwnPlayer);

    void addLockedLordsSection(LordStatusModelList lockedLords, LordStatusModelList.Sorting currentSorting, boolean isOwnPlayer);

    /**
     * Publishes the sections added since the last hideLoading.
     */
    void showLoading();

    void hideLoading();

    /**
     * Shows the player's credits against the cost, with the action to run when the player makes a
     * choice.
     */
    void showStatusDialog(int credits, int cost, Action onSelected);
}
