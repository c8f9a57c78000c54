/*
 * Holds region buildings kept sorted by order, with a type filter that returns a plain list in
 * that order.
 */
package app.model.collections;

import com.dorrefen.bk.model.server.RegionBuilding;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class RegionBuildingList extends SortedUpgradeableList {
    public final List<RegionBuilding> filterByType(String type) {
        List<RegionBuilding> arrayList = new ArrayList();
        // A null type yields an empty list. Otherwise Kotlin's equals with ignoreCase set to true
        // matches types regardless of case.
        if (type != null) {
            Iterator it = iterator();
            while (it.hasNext()) {
                RegionBuilding regionBuilding = (RegionBuilding) it.next();
                if (kotlin.text.StringsKt.equals(type, regionBuilding.getType(), true)) {
                    arrayList.add(regionBuilding);
                }
            }
        }
        return arrayList;
    }

    public RegionBuildingList(int size) {
        super(size);
    }
}
