package app.model.collections;

/**
 * The alliance buildings of the game data ("GlobalBuildingForAlliance" entries).
 */
public final class GlobalBuildingForAllianceList extends AbstractModelList {
    public GlobalBuildingForAllianceList(int i) {
        super(i);
    }
}
