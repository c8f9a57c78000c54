package events;

/**
 * Asks the start screen to leave the game and choose a world again.
 */
public class NavigationEvent {

    /** True to go to the home world, handed to the world chooser. */
    public final boolean world;

    public NavigationEvent(boolean world) {
        this.world = world;
    }
}
