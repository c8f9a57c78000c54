package com.dorrefen.bk.ui.main.heroes.upgradepieces.premium;

import android.util.SparseIntArray;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public interface QualityPiecesUpgradeCallback {

    /**
     * premiumLevel is int-keyed; the outcome is reported only through success or error.
     */
    void buyPremiumPieces(SparseIntArray premiumLevel, int villageId, Function0 success, Function1 error);
}
