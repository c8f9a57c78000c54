package events;

/**
 * An event of a rewarded ad, passed to the ad listener's callback; type tells which.
 */
public class AdEvent {

    public final int type;

    public AdEvent(int type) {
        this.type = type;
    }
}
