package events;

/**
 * Posted after the game data was updated from the server.
 */
public class DataUpdatedEvent {

    /** Number of own habitats in a region under attack when the data was updated. */
    public final int attackedHabitats;

    /** Navigation title to show for the updated data; null keeps the current one. */
    public String title;

    /** Header name to show for the updated data; null keeps the current one. */
    public String name;

    public DataUpdatedEvent(int attackedHabitats) {
        this.attackedHabitats = attackedHabitats;
    }
}
