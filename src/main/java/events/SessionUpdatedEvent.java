package events;

/**
 * Posted when the game session has been updated from the server.
 */
public class SessionUpdatedEvent {
}
