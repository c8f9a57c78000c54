/*
 * MVP view contract for the recall screen: loading indicator, completion, troop type choice and
 * display of per-unit counts with ids.
 */
package com.dorrefen.bk.ui.game.castle.units;

import android.util.SparseIntArray;

import mvp.MvpView;

import java.util.Set;

interface RecallUnitsListener extends MvpView {

	void setLoadingVisible(boolean l);

	void notifyFinished();

	void setTroopType(TroopType type, int habitatId);

	void showTroopCounts(SparseIntArray durations, Set ids, int typeId);
}
