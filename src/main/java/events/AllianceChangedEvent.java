package events;

/**
 * Posted when the player's alliance changed.
 */
public class AllianceChangedEvent {
}
