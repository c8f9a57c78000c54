package com.dorrefen.bk.ui.main.heroes.upgradepieces;

import android.util.SparseIntArray;

import com.dorrefen.bk.ui.game.castle.CastleActionController;

import java.util.Map;

import game.modifiers.PieceRequirement;
import mvp.DialogView;

/**
 * Upgrade pieces screen: the presenter clears the sections, adds the exchange rates and the
 * wanted pieces, then applies them.
 */
public interface UpgradeView extends DialogView {
    void clearSections();

    void addPieceRatesSection(Map<String, PieceRequirement> upgradePieces, SparseIntArray heroUpgradeRateDictionary);

    void addWantedPieces(SparseIntArray wantedPieces);

    void applySections();

    void onSelectedPiecesChanged(SparseIntArray selectedPieces);

    /**
     * Shows the upgrade button only while pieces are selected.
     */
    void setProgressVisible(boolean visible);

    CastleActionController getCastleListener();
}
