/*
 * Searches units, keyed by the ids of a SparseIntArray, for extreme speed values, and filters out
 * an empire's excluded units. Lookups go through findByPrimaryKey, and ids with no matching unit
 * are skipped. On ties, each search keeps the first unit found.
 */
package com.dorrefen.bk.model.game;

import com.dorrefen.bk.model.server.Unit;

import android.util.SparseIntArray;

import com.dorrefen.bk.model.Empire;
import com.dorrefen.bk.util.collections.ArrayUtils;

public class UnitList extends UpgradeableModelObjectList<Unit> {

    public UnitList(int capacity) {
        super(capacity);
    }

    public UnitList() {
        super();
    }

    /**
     * Keeps the unit with the largest speed value among the ids; for speeds 4, 9 and 6 it returns
     * the 9. Returns null if no id matches.
     */
    public Unit findSlowestUnit(SparseIntArray quantities) {
        Unit u = null;
        for (int i = 0; i < quantities.size(); i++) {
            Unit u2 = (Unit) findByPrimaryKey(quantities.keyAt(i));
            if (u2 != null) {
                if (u == null || u.speed < u2.speed) {
                    u = u2;
                }
            }
        }
        return u;
    }

    /**
     * Like findSlowestUnit, but null input returns null and ids with a count of 0 or less are
     * ignored.
     */
    public Unit findSlowestAvailable(SparseIntArray transporterUnit) {
        Unit u = null;
        if (transporterUnit != null) {
            for (int i = 0; i < transporterUnit.size(); i++) {
                if (transporterUnit.valueAt(i) > 0) {
                    Unit u2 = (Unit) findByPrimaryKey(transporterUnit.keyAt(i));
                    if (u2 != null) {
                        if (u == null || u.speed < u2.speed) {
                            u = u2;
                        }
                    }
                }
            }
        }
        return u;
    }

    /**
     * Keeps the unit with the smallest speed value; for speeds 4, 9 and 6 it returns the 4.
     */
    public Unit findFastestUnit(SparseIntArray quantities) {
        Unit u = null;
        for (int i = 0; i < quantities.size(); i++) {
            Unit u2 = (Unit) findByPrimaryKey(quantities.keyAt(i));
            if (u2 != null) {
                if (u == null || u.speed > u2.speed) {
                    u = u2;
                }
            }
        }
        return u;
    }


    /**
     * Returns the units whose keys are not in the empire's excluded unit ids.
     */
    public UnitList excludeUnits(Empire empire) {
        // Results are added through insertSorted, so the returned list stays in order.
        UnitList result = new UnitList();
        for (Object item : this) {
            Unit u = (Unit) item;
            if (!ArrayUtils.contains(empire.excludedUnitIds, u.primaryKey)) {
                result.insertSorted(u);
            }
        }
        return result;
    }
}
