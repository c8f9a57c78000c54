package events;

/**
 * Sticky reload request; the subscriber reloads its data and removes the event.
 */
public class StickyEvent {
}
