/*
 * A list of HabitatUnits groups with queries that merge unit counts by battle type and target
 * habitat. The merging methods start a fresh SparseIntArray and fold in each matching group's
 * counts through ArrayUtils.accumulate. The list methods return new HabitatUnitsList objects that
 * hold the same group instances. Defender covers every battle type except ATTACKER, including
 * null. hasUnits, getUnits and countOf look only at the first group whose battle type is HABITAT.
 */
package com.dorrefen.bk.model.habitat;

import android.util.SparseIntArray;

import com.dorrefen.bk.model.BattleType;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.util.collections.ArrayUtils;

import java.util.ArrayList;

public class HabitatUnitsList extends ArrayList<HabitatUnits> {

    public HabitatUnitsList(int initialCapacity) {
        super(initialCapacity);
    }

    public HabitatUnitsList() {
    }

    /**
     * Returns the first HABITAT group in list order, or null when the list has none.
     */
    public HabitatUnits findHabitatUnits() {
        for (HabitatUnits tHabitatUnits : this) {
            if (BattleType.HABITAT.equals(tHabitatUnits.getBattleType())) {
                return tHabitatUnits;
            }
        }

        return null;
    }

    public SparseIntArray attackerUnits() {
        SparseIntArray unitsDict = new SparseIntArray();
        for (HabitatUnits tHabitatUnits : this) {
            if (BattleType.ATTACKER.equals(tHabitatUnits.getBattleType())) {
                ArrayUtils.accumulate(tHabitatUnits.getUnitCounts(), unitsDict);
            }
        }

        return unitsDict;
    }

    public SparseIntArray externalDefenseUnitsAt(int habitatId) {
        SparseIntArray unitsDict = new SparseIntArray();
        for (HabitatUnits tHabitatUnits : this) {
            // Compares against the getId2 value of the group's linked target habitat, and keeps
            // only EXTERNAL_DEFENSE groups there.
            if (tHabitatUnits.getHabitat().getId2() == habitatId) {
                if (BattleType.EXTERNAL_DEFENSE.equals(tHabitatUnits.getBattleType())) {
                    ArrayUtils.accumulate(tHabitatUnits.getUnitCounts(), unitsDict);
                }
            }
        }

        return unitsDict;
    }

    public SparseIntArray attackerUnitsAt(int habitatId) {
        SparseIntArray unitsDict = new SparseIntArray();
        for (HabitatUnits tHabitatUnits : this) {
            if (tHabitatUnits.getHabitat().getId2() == habitatId) {
                if (BattleType.ATTACKER.equals(tHabitatUnits.getBattleType())) {
                    ArrayUtils.accumulate(tHabitatUnits.getUnitCounts(), unitsDict);
                }
            }
        }

        return unitsDict;
    }

    public SparseIntArray allUnits() {
        SparseIntArray unitsDict = new SparseIntArray();
        for (HabitatUnits tHabitatUnits : this) {
            // Merges every group whatever its battle type or habitat.
            ArrayUtils.accumulate(tHabitatUnits.getUnitCounts(), unitsDict);
        }

        return unitsDict;
    }

    public SparseIntArray defenderUnits() {
        SparseIntArray unitsDict = new SparseIntArray();
        for (HabitatUnits tHabitatUnits : this) {
            // The negated check on the constant also admits groups whose battle type is still
            // null.
            if (!BattleType.ATTACKER.equals(tHabitatUnits.getBattleType())) {
                ArrayUtils.accumulate(tHabitatUnits.getUnitCounts(), unitsDict);
            }
        }

        return unitsDict;
    }

    public HabitatUnitsList attackerUnitsList(int selectedHabitatId, boolean displayAllHabitats) {
        HabitatUnitsList habitatUnits = new HabitatUnitsList();
        for (HabitatUnits tHabitatUnit : this) {
            if (BattleType.ATTACKER.equals(tHabitatUnit.getBattleType())) {
                // When displayAllHabitats is true, selectedHabitatId is ignored; otherwise only
                // groups targeting that habitat id are kept.
                if (displayAllHabitats || (selectedHabitatId == tHabitatUnit.getHabitat().getId2())) {
                    habitatUnits.add(tHabitatUnit);
                }
            }
        }

        return habitatUnits;
    }

    public HabitatUnitsList defenderUnitsList(int selectedHabitatId, boolean displayAllHabitats) {
        HabitatUnitsList habitatUnits = new HabitatUnitsList();
        for (HabitatUnits tHabitatUnit : this) {
            if (!BattleType.ATTACKER.equals(tHabitatUnit.getBattleType())) {
                if (displayAllHabitats || (selectedHabitatId == tHabitatUnit.getHabitat().getId2())) {
                    habitatUnits.add(tHabitatUnit);
                }
            }
        }

        return habitatUnits;
    }

    /**
     * @return <code>true</code> if this list contains habitat units.
     */
    public boolean hasUnits() {
        HabitatUnits habU = findHabitatUnits();
        // True only if a HABITAT group exists and holds at least one unit type. A type stored with
        // count 0 still counts here.
        return habU != null && habU.getUnitCounts().size() > 0;
    }

    /**
     * @return Check the count of habitatUnit for the specified unit, if found.
     */
    public boolean hasUnitsOf(Unit unit) {
        // Uses the unit's primaryKey as the unit type id, so it depends on the same HABITAT group
        // as countOf.
        return countOf(unit.primaryKey) > 0;
    }

    public SparseIntArray getUnits() {
        SparseIntArray units = null;
        HabitatUnits habU = findHabitatUnits();
        if (habU != null) {
            // Returns that group's own array, while the fallback is a new empty array on each
            // call.
            units = habU.getUnitCounts();
        } else {
            units = new SparseIntArray(0);
        }

        return units;
    }
    /**
     * @return count of unit with <b>unitTypeId</b>, 0 if no units found.
     */
    public int countOf(int unitTypeId) {
        int count = 0;
        HabitatUnits habitatUnit = findHabitatUnits();
        if (habitatUnit != null) {
            // SparseIntArray.get returns 0 for an absent key, so an unknown unit type also gives
            // 0.
            count = habitatUnit.getUnitCounts().get(unitTypeId);
        }

        return count;
    }
}
