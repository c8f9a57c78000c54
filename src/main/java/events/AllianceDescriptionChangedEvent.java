package events;

/**
 * Posted when the own alliance's description has been changed.
 */
public class AllianceDescriptionChangedEvent {
}
