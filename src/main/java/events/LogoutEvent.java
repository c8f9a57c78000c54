package events;

/**
 * Posted (sticky) to log out of the current world.
 */
public class LogoutEvent {

    /** True when the world was removed, so it is dropped from the joined worlds. */
    public final boolean worldRemoved;

    public LogoutEvent() {
        this(false);
    }

    public LogoutEvent(boolean worldRemoved) {
        this.worldRemoved = worldRemoved;
    }
}
