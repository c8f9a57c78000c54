/*
 * Declares one network request that upgrades pieces for a village. Quantities come as an int-keyed
 * SparseIntArray, and the result is reported through Kotlin success and error functions.
 */
package com.dorrefen.bk.ui.main.heroes.upgradepieces;

import android.util.SparseIntArray;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import app.net.parse.RxNetHandlerFactory;

public interface PiecesUpgradeRequest {
    void requestUpgradePieces2(RxNetHandlerFactory rxNetHandler, SparseIntArray quality, int villageId, Function0<kotlin.Unit> success, Function1<Throwable, kotlin.Unit> error);
}
