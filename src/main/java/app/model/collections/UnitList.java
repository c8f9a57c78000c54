/*
 * Narrows units into new UnitLists by the habitats' resource ids, their local unit groups, their
 * buildings' unit factories, or corps. It also picks the fastest or slowest unit from a set keyed
 * by unit id. Each filter first builds a set of accepted ids and then keeps this list's units
 * whose id is in that set. Each unit is added with insertSorted, so results stay ordered by order.
 */
package app.model.collections;

import android.util.SparseIntArray;

import com.google.common.primitives.Ints;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.HabitatCollection;
import com.dorrefen.bk.model.habitat.HabitatUnitList;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.util.collections.ArrayUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class UnitList extends SortedUpgradeableList {
    public UnitList() {
    }

    public UnitList filterByHabitatIds(HabitatCollection habitatCollection) {
        UnitList unitList = new UnitList();
        Set hashSet = new HashSet();
        // A null or empty collection leaves the id set empty, so the result is empty.
        if (!(habitatCollection == null || habitatCollection.isEmpty())) {
            hashSet.addAll(habitatCollection.collectResourceIds());
        }
        Iterator it = iterator();
        while (it.hasNext()) {
            Unit unit = (Unit) it.next();
            if (hashSet.contains(unit.getId())) {
                unitList.insertSorted(unit);
            }
        }
        return unitList;
    }

    public UnitList filterByHabitatUnits(HabitatCollection habitatCollection) {
        Set hashSet = new HashSet();
        if (!(habitatCollection == null || habitatCollection.isEmpty())) {
            Iterator it = habitatCollection.iterator();
            while (it.hasNext()) {
                OwnedHabitat ownedHabitat = (OwnedHabitat) it.next();
                // Ids are gathered from every unit group that filterNotTypeTwo returns for each
                // habitat. The set drops ids repeated across habitats.
                HabitatUnitList filterNotTypeTwo = ownedHabitat.getLocalUnitGroups().filterNotTypeTwo(ownedHabitat.getId2(), true);
                for (int i = 0; i < filterNotTypeTwo.size(); i++) {
                    int[] unitIds = filterNotTypeTwo.get(i).getUnitIds();
                    int length = unitIds.length;
                    for (int i3 = 0; i3 < length; i3++) {
                        hashSet.add(Integer.valueOf(unitIds[i3]));
                    }
                }
            }
        }
        UnitList unitList = new UnitList();
        Iterator it2 = iterator();
        while (it2.hasNext()) {
            Unit unit = (Unit) it2.next();
            if (hashSet.contains(unit.getId())) {
                unitList.insertSorted(unit);
            }
        }
        return unitList;
    }

    public UnitList filterByBuildingsAndIds(HabitatCollection habitatCollection, int[] iArr) {
        UnitList unitList = new UnitList();
        Set hashSet = new HashSet();
        if (!(habitatCollection == null || habitatCollection.isEmpty())) {
            Iterator it = habitatCollection.iterator();
            while (it.hasNext()) {
                // Each habitat's buildings are passed through filterBuildings with the session's
                // building list before their unit factories for the given ids are gathered.
                AbstractModelList p = ((OwnedHabitat) it.next()).getBuildings().filterBuildings(GameSession2.getInstance().getGameState().buildingList);
                if (p != null) {
                    Iterator it2 = p.iterator();
                    while (it2.hasNext()) {
                        hashSet.addAll(Ints.asList(((Building) it2.next()).getUnitFactories(iArr)));
                    }
                }
            }
        }
        // The given ids are always accepted, so with no habitats the result is exactly the units
        // with those ids.
        hashSet.addAll(ArrayUtils.toList(iArr));
        Iterator it3 = iterator();
        while (it3.hasNext()) {
            Unit unit = (Unit) it3.next();
            if (hashSet.contains(unit.getId())) {
                unitList.insertSorted(unit);
            }
        }
        return unitList;
    }

    /**
     * Scans every key regardless of its count and keeps the unit with the smallest
     * secondsPerField, and ties keep the earlier key. For counts {1:5, 2:0, 3:2} with
     * secondsPerField 10, 30 and 20, unit 1 wins.
     */
    public Unit fastestUnit(SparseIntArray sparseIntArray) {
        Unit unit = null;
        for (int i = 0; i < sparseIntArray.size(); i++) {
            Unit unit2 = (Unit) findById(sparseIntArray.keyAt(i));
            if (unit2 != null && (unit == null || unit.secondsPerField > unit2.secondsPerField)) {
                unit = unit2;
            }
        }
        return unit;
    }

    public Unit slowestUnit(SparseIntArray sparseIntArray) {
        Unit unit = null;
        if (sparseIntArray != null) {
            for (int i = 0; i < sparseIntArray.size(); i++) {
                // Keys with a count of zero or less are skipped. For the same counts, unit 2 with
                // 30 is passed over and unit 3 with 20 is the slowest. A null array returns null.
                if (sparseIntArray.valueAt(i) > 0) {
                    Unit unit2 = (Unit) findById(sparseIntArray.keyAt(i));
                    if (unit2 != null && (unit == null || unit.secondsPerField < unit2.secondsPerField)) {
                        unit = unit2;
                    }
                }
            }
        }
        return unit;
    }

    /**
     * Matches the identifier ignoring case, without the Locale.US lowercasing that
     * findByIdentifier uses.
     */
    public Unit findUnitByIdentifier(String identifier) {
        Iterator it = iterator();
        while (it.hasNext()) {
            Unit unit = (Unit) it.next();
            if (unit.identifier.equalsIgnoreCase(identifier)) {
                return unit;
            }
        }
        return null;
    }

    public UnitList filterByCorps(String corps) {
        UnitList unitList = new UnitList();
        Iterator it = iterator();
        while (it.hasNext()) {
            Unit unit = (Unit) it.next();
            if (unit.corps.equalsIgnoreCase(corps)) {
                unitList.insertSorted(unit);
            }
        }
        return unitList;
    }

    /** The unit with that id, or null; see findById. */
    public Unit get(int unitId) {
        return (Unit) findById(unitId);
    }

    public UnitList(int size) {
        super(size);
    }
}
