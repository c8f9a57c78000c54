package app.events;

/**
 * Posted to switch the automatic login of a player on or off.
 */
public class AutoLoginEvent {

    public final int playerId;
    public final boolean enabled;

    public AutoLoginEvent(int playerId, boolean enabled) {
        this.playerId = playerId;
        this.enabled = enabled;
    }
}
