package events;

import java.util.Set;

/**
 * Posted (sticky) when the diplomacy list closes, with the ids of the alliances ticked in it; the reservation
 * settings, which open the list as their alliance picker, ask these alliances for a sharing.
 */
public class HiddenAlliancesEvent {

    public final Set hiddenAllianceIds;

    public HiddenAlliancesEvent(Set hiddenAllianceIds) {
        this.hiddenAllianceIds = hiddenAllianceIds;
    }
}
