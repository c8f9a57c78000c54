package events;

/**
 * Asks the start screen to start again with a new habitat after all were lost.
 */
public class CreateHabitatEvent {

    /** Handed to LoginHelper.createNewHabitat. */
    public final boolean world;

    public CreateHabitatEvent(boolean world) {
        this.world = world;
    }
}
