package events;

/**
 * Asks the screen that shows the shop to open it.
 */
public class ShowShopEvent {
}
