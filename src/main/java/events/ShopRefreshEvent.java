package events;

/**
 * Asks the gold shop to refresh its offers.
 */
public class ShopRefreshEvent {
}
