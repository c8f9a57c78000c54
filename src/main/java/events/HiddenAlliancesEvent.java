package events;

import java.util.Set;

/**
 * Posted with the ids of the alliances whose diplomacy entries the player chose to hide.
 */
public class HiddenAlliancesEvent {

    public final Set hiddenAllianceIds;

    public HiddenAlliancesEvent(Set hiddenAllianceIds) {
        this.hiddenAllianceIds = hiddenAllianceIds;
    }
}
