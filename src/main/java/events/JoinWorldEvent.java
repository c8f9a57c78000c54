package events;

/**
 * Asks the start screen to join a world.
 */
public class JoinWorldEvent {

    /** The id of the world to join. */
    public final int world;
    /** True to start the tutorial after joining. */
    public final boolean request;

    public JoinWorldEvent(int world, boolean request) {
        this.world = world;
        this.request = request;
    }
}
