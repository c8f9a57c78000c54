package messages;

/**
 * Posted when an event dialog closed, so the screens behind it reload.
 */
public class CloseEvent {
}
