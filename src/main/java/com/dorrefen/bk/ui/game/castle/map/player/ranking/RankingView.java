/*
 * View contract that shows a ranking list with a sort behavior and a selected position, switches
 * content on or off, and shows messages by id.
 */
package com.dorrefen.bk.ui.game.castle.map.player.ranking;

import mvp.MvpView;

import java.util.List;

public interface RankingView extends MvpView {
    void showRanking(RankingSortBehaviorType behavior, List ranking, int selectedPosition);

    void showContent();

    void clearContent();

    void showMessage(int messageId);
}
