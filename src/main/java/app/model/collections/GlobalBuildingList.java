package app.model.collections;

import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.server.GlobalBuilding;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * List of global buildings with lookups by identifier, type and prerequisite.
 */
public class GlobalBuildingList extends AbstractModelList {
    private GlobalBuildingList() {
    }

    /**
     * Substring match, case-sensitive; buildings with a null identifier are skipped and duplicates
     * are added once.
     */
    public GlobalBuildingList filterByIdentifierContains(String str) {
        GlobalBuildingList allBuildings = new GlobalBuildingList();
        Iterator it = iterator();
        while (it.hasNext()) {
            GlobalBuilding globalBuilding = (GlobalBuilding) it.next();
            String identifier = globalBuilding.identifier;
            if (identifier != null && identifier.contains(str) && !allBuildings.containsObject(globalBuilding)) {
                allBuildings.addObject(globalBuilding);
            }
        }
        return allBuildings;
    }

    /**
     * Only resource ids 8 to 12 are accepted; any other id throws.
     */
    public GlobalBuildingList storesForResource(int i) {
        String str;
        if (i == 8) {
            str = "GlobalRubyStore";
        } else if (i == 9) {
            str = "GlobalEventBuilding";
        } else if (i == 10) {
            str = "GlobalSapphireStore";
        } else if (i == 11) {
            str = "GlobalEmeraldStore";
        } else if (i == 12) {
            str = "GlobalEventShop";
        } else {
            throw new DumbDeveloperException("Unexpected resourceId = " + i);
        }
        return filterByIdentifierContains(str);
    }

    /**
     * Case-insensitive type match; a null type argument throws.
     */
    public List<GlobalBuilding> filterByType(String str) {
        List<GlobalBuilding> arrayList = new ArrayList<GlobalBuilding>();
        Iterator it = iterator();
        while (it.hasNext()) {
            GlobalBuilding globalBuilding = (GlobalBuilding) it.next();
            if (str.equalsIgnoreCase(globalBuilding.getType())) {
                arrayList.add(globalBuilding);
            }
        }
        return arrayList;
    }

    /**
     * Only the first prerequisite id is followed. Returns null when the building is unknown or has
     * none.
     */
    public GlobalBuilding findPrerequisite(int i) {
        GlobalBuilding globalBuilding = (GlobalBuilding) findById(i);
        if (globalBuilding == null || globalBuilding.hasNoUpgrades()) {
            return null;
        }
        return (GlobalBuilding) findById(globalBuilding.getUpgradeToArray()[0]);
    }

    public GlobalBuildingList(int capacity) {
        super(capacity);
    }
}
