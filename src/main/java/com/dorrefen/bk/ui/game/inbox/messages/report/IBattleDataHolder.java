/*
 * Parcelable holder of per-habitat battle tables, plus a flag saying whether it holds any.
 */
package com.dorrefen.bk.ui.game.inbox.messages.report;

import android.os.Parcelable;
import android.util.SparseArray;

public interface IBattleDataHolder extends Parcelable {

    SparseArray getHabitatUnits();

    boolean hasBattleData();
}
