package events;

/**
 * Posted when the signed-in account has changed; source tells what changed it.
 */
public class AccountChangedEvent {

    public final int source;

    public AccountChangedEvent(int source) {
        this.source = source;
    }
}
