package event;

/**
 * Posted when a screen has been entered.
 */
public class ScreenEnteredEvent {
}
