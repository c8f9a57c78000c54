package app.model.collections;

import com.dorrefen.bk.model.server.AllianceBuilding;

import java.util.ArrayList;
import java.util.List;

/**
 * The alliance buildings of the game data ("GlobalBuildingForAlliance" entries).
 */
public final class GlobalBuildingForAllianceList extends AbstractModelList {
    public GlobalBuildingForAllianceList(int size) {
        super(size);
    }

    /**
     * Every alliance building of the list (all levels) whose type id is typeId, in list order.
     */
    public List<AllianceBuilding> findBuildingsFor(int typeId) {
        List<AllianceBuilding> result = new ArrayList<>();
        for (Object item : this) {
            AllianceBuilding building = (AllianceBuilding) item;
            if (building.getTypeId() == typeId) {
                result.add(building);
            }
        }
        return result;
    }
}
