package events;

/**
 * Turns user tracking on or off.
 */
public class TrackingToggleEvent {

    public final boolean enabled;

    public TrackingToggleEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
