package event;

/**
 * Posted when the rankings have changed.
 */
public class RankingsChangedEvent {
}
