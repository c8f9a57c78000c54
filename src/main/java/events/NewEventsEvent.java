package events;

/**
 * Posted (sticky) when new game events are available.
 */
public class NewEventsEvent {
}
