package events;

/**
 * Asks the game screen to subscribe to or unsubscribe from a push notification type.
 */
public class PushSubscriptionEvent {

    public final int id;
    public final boolean subscribe;

    public PushSubscriptionEvent(int id, boolean subscribe) {
        this.id = id;
        this.subscribe = subscribe;
    }
}
