/*
 * Sorted upgradeable list of Building entries queried by base identifier, compared ignoring case,
 * either for all matches or for their highest level.
 */
package app.model.collections;

import com.dorrefen.bk.model.server.Building;

import java.util.ArrayList;
import java.util.List;

public class BuildingList extends SortedUpgradeableList {

    public BuildingList() {

    }

    /**
     * The receiver is name, so a null name throws NullPointerException once the list has an entry;
     * matches keep iteration order.
     */
    public List<Building> findByName(String name) {
        List<Building> list = new ArrayList<>();
        for (Object next : this) {
            Building building = (Building) next;
            if (name.equalsIgnoreCase(building.computeBaseIdentifier())) {
                list.add(building);
            }
        }
        return list;
    }

    /**
     * Highest nonzero getLevel() among entries whose m() equals name ignoring case; returns 0 if none
     * match. For getLevel() values 0, 3, 2 the result is 3.
     */
    public int maxLevelByName(String name) {
        int maxLevel = 0;
        for (Object next : this) {
            Building b = (Building) next;
            // Here the identifier is the receiver, so a null name simply matches nothing.
            if (b.computeBaseIdentifier().equalsIgnoreCase(name)) {
                if (b.getLevel() != 0) {
                    if (b.getLevel() > maxLevel) {
                        maxLevel = b.getLevel();
                    }
                }
            }
        }
        return maxLevel;
    }

    public BuildingList(int n) {
        super(n);
    }
}
