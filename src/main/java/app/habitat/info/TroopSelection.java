/*
 * Holds a troop type and at most one of two count arrays, all fixed at construction.
 */
package app.habitat.info;

import android.util.SparseIntArray;

import com.dorrefen.bk.ui.game.castle.units.TroopType;

public class TroopSelection {

    private final TroopType troopType;
    private SparseIntArray counts = null;
    private SparseIntArray alternateCounts = null;

    public TroopSelection(TroopType troopType, SparseIntArray counts, SparseIntArray alternateCounts) {
        this.troopType = troopType;
        // When both arrays are given, counts is kept and alternateCounts stays null; when neither
        // is given, both getters return null.
        if (counts != null) {
            this.counts = counts;
        } else if (alternateCounts != null) {
            this.alternateCounts = alternateCounts;
        }
    }

    public SparseIntArray getAlternateCounts() {
        return alternateCounts;
    }

    public TroopType getTroopType() {
        return troopType;
    }

    public SparseIntArray getCounts() {
        return counts;
    }
}
