/*
 * Filters global buildings by identifier substring or by type, and follows upgrade links by id.
 * Each result is a new list and this one is left unchanged. storesForResource maps a resource id
 * to an identifier substring and then reuses filterByIdentifierContains.
 */
package app.model.collections;

import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.server.GlobalBuilding;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GlobalBuildingList extends AbstractModelList {
    private GlobalBuildingList() {
    }

    public GlobalBuildingList filterByIdentifierContains(String part) {
        GlobalBuildingList allBuildings = new GlobalBuildingList();
        Iterator it = iterator();
        while (it.hasNext()) {
            GlobalBuilding globalBuilding = (GlobalBuilding) it.next();
            String identifier = globalBuilding.identifier;
            // The substring check is case-sensitive and entries without an identifier are skipped.
            // The containsObject check keeps an object that appears twice from being added twice.
            if (identifier != null && identifier.contains(part) && !allBuildings.containsObject(globalBuilding)) {
                allBuildings.addObject(globalBuilding);
            }
        }
        return allBuildings;
    }

    /**
     * Only ids 8 through 12 have a substring here. Any other id throws DumbDeveloperException
     * rather than returning an empty list.
     */
    public GlobalBuildingList storesForResource(int resourceId) {
        String identifierPart;
        if (resourceId == 8) {
            identifierPart = "GlobalRubyStore";
        } else if (resourceId == 9) {
            identifierPart = "GlobalEventBuilding";
        } else if (resourceId == 10) {
            identifierPart = "GlobalSapphireStore";
        } else if (resourceId == 11) {
            identifierPart = "GlobalEmeraldStore";
        } else if (resourceId == 12) {
            identifierPart = "GlobalEventShop";
        } else {
            throw new DumbDeveloperException("Unexpected resourceId = " + resourceId);
        }
        return filterByIdentifierContains(identifierPart);
    }

    public List<GlobalBuilding> filterByType(String type) {
        List<GlobalBuilding> arrayList = new ArrayList<GlobalBuilding>();
        Iterator it = iterator();
        while (it.hasNext()) {
            GlobalBuilding globalBuilding = (GlobalBuilding) it.next();
            // Matching ignores case, and the results keep this list's order.
            if (type.equalsIgnoreCase(globalBuilding.getType())) {
                arrayList.add(globalBuilding);
            }
        }
        return arrayList;
    }

    /**
     * Returns the building whose id is the first entry of the given building's upgrade array. It
     * returns null when the given id is unknown, when that building has no upgrades, or when the
     * entry's id is not in this list.
     */
    public GlobalBuilding findPrerequisite(int buildingId) {
        GlobalBuilding globalBuilding = (GlobalBuilding) findById(buildingId);
        if (globalBuilding == null || globalBuilding.hasNoUpgrades()) {
            return null;
        }
        return (GlobalBuilding) findById(globalBuilding.getUpgradeToArray()[0]);
    }

    public GlobalBuildingList(int capacity) {
        super(capacity);
    }
}
