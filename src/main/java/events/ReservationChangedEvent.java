package events;

/**
 * Posted when a habitat reservation has been added, changed or removed.
 */
public class ReservationChangedEvent {
}
