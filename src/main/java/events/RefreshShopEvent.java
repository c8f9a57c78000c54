package events;

/**
 * Asks the shop screens to refresh their offers.
 */
public class RefreshShopEvent {
}
