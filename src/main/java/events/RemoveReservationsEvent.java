package events;

/**
 * Asks the reservation settings to remove the reservations of the given names.
 */
public class RemoveReservationsEvent {

    public final java.util.Set names;

    public RemoveReservationsEvent(java.util.Set names) {
        this.names = names;
    }
}
