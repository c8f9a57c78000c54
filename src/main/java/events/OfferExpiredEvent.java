package events;

/**
 * Tells the shop that a special offer has expired.
 */
public class OfferExpiredEvent {
}
