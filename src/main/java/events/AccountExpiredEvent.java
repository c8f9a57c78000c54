package events;

/**
 * Posted when the guest account is found expired.
 */
public class AccountExpiredEvent {
}
