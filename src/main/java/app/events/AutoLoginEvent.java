package app.events;

/**
 * Posted by the lost castles' dialog: the player takes the alliance's help for a new castle (enabled) or declines
 * it; the start screen starts again with the help taken (StartActivity).
 */
public class AutoLoginEvent {

    public final int playerId;
    public final boolean enabled;

    public AutoLoginEvent(int playerId, boolean enabled) {
        this.playerId = playerId;
        this.enabled = enabled;
    }
}
