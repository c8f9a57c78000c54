package events;

/**
 * Tells the start screen that the advertising id is known, so it can be sent to the server.
 */
public class AdvertisingIdEvent {
}
