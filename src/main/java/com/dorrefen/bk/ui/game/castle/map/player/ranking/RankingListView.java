/*
 * View contract for a ranking list: the presenter sets the sort behavior and hands over a
 * RankTable with an int type, on top of lifecycle and action callbacks.
 */
package com.dorrefen.bk.ui.game.castle.map.player.ranking;

import app.callback2.ActionCallbackBase;

import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.RankTable;

public interface RankingListView extends ViewLifecycle, ActionCallbackBase {
    void setSortBehavior(RankingSortBehaviorType behavior);

    void showPlayerRanking(RankTable ranking, int type);
}
