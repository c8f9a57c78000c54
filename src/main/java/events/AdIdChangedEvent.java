package events;

/**
 * Sticky: the advertising id stored with the account has changed.
 */
public class AdIdChangedEvent {
}
