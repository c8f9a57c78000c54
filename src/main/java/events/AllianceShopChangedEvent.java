package events;

/**
 * Posted after a purchase in the alliance shop: as a PlayerUpdateEvent the game screen updates the
 * session, whose DataUpdatedEvent reloads the screens.
 */
public class AllianceShopChangedEvent extends PlayerUpdateEvent {
}
