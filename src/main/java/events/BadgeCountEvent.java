package events;

/**
 * Carries the number shown on the messages tab.
 */
public class BadgeCountEvent {

    public final int count;

    public BadgeCountEvent(int count) {
        this.count = count;
    }
}
