package events;

/**
 * Posted when the server tells whether the player is in the advertising cluster.
 */
public class AdvClusterEvent {

    public final boolean enabled;

    public AdvClusterEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
