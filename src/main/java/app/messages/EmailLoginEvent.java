package app.messages;

/**
 * Posted after a login with email and password succeeded.
 */
public class EmailLoginEvent {
}
