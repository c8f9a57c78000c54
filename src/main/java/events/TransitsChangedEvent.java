package events;

/**
 * Posted when the transits changed, so the screens showing them refresh.
 */
public class TransitsChangedEvent {
}
