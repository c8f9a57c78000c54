package events;

/**
 * Posted (sticky) when a mission changed, so an open mission detail reloads it.
 */
public class MissionUpdatedEvent {
}
