package events;

/**
 * Posted (sticky) when the session changed, so the screens showing its data reload.
 */
public class SessionChangedEvent {
}
