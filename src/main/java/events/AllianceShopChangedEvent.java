package events;

/**
 * Posted after an item of the alliance shop was bought, so shop views reload.
 */
public class AllianceShopChangedEvent {
}
