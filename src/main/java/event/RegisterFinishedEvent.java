package event;

/**
 * Posted when the registration of an account has finished.
 */
public class RegisterFinishedEvent {
}
