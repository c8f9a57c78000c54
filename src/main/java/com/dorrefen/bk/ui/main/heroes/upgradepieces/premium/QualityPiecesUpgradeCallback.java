/*
 * Declares a premium piece upgrade for a village: levels keyed in a SparseIntArray, with a Kotlin
 * success function and a Throwable error function.
 */
package com.dorrefen.bk.ui.main.heroes.upgradepieces.premium;

import android.util.SparseIntArray;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public interface QualityPiecesUpgradeCallback {

    void upgradePieces(SparseIntArray premiumLevel, int villageId, Function0<Unit> success, Function1<Throwable, Unit> error);
}
