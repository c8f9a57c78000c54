package com.dorrefen.bk.ui.main.heroes.upgradepieces;

import android.util.SparseIntArray;

import com.dorrefen.bk.ui.game.castle.CastleActionController;

import java.util.Map;

import mvp.MvpView;

/**
 * View side of the upgrade pieces screen; the castle context it exposes is what actions run
 * against.
 */
public interface UpgradeView extends MvpView {

    void showPieceCounts(SparseIntArray requiredPieces);

    void onRefresh();

    void showContent();

    void showPremiumPieces(Map premiumPieces, SparseIntArray premiumLevel);

    void showMissingPieces(SparseIntArray missingPieces);

    void showError(Throwable th);

    CastleActionController getCastleContext();

    void setBusy(boolean busy);
}
