package events;

/**
 * A sign-in attempt of the account screen has finished, successfully or not.
 */
public class LoginCompletedEvent {
}
