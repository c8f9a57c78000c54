package events;

/**
 * Tells the screens that show heroes that the heroes changed.
 */
public class HeroesChangedEvent {
}
