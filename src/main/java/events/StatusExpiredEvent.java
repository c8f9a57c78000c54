package events;

/**
 * Posted when a protection or vacation state of the player ran out or changed, so the status
 * screen loads the player again.
 */
public class StatusExpiredEvent {
}
