package events;

/**
 * Posted when the game options changed, so views reload the settings.
 */
public class SettingsChangedEvent {
}
