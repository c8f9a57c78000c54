package events;

/**
 * Posted after the account password was changed.
 */
public class PasswordChangedEvent {
}
