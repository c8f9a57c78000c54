package events;

/**
 * Posted when a tournament's state changed, so tournament views reload.
 */
public class TournamentChangedEvent {
}
