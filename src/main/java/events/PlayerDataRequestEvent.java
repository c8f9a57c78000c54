package events;

/**
 * Asks the game screen to load the player data.
 */
public class PlayerDataRequestEvent {

    /** True to load the full data rather than the changes. */
    public final boolean full;

    public PlayerDataRequestEvent(boolean full) {
        this.full = full;
    }
}
