package events;

/**
 * Posted when a player profile has loaded and is shown.
 */
public class ProfileLoadedEvent {
}
