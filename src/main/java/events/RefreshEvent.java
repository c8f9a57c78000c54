package events;

/**
 * Asks the open screens to refresh their data.
 */
public class RefreshEvent {

    /** Set by callers that refresh right after sending a request, without waiting for its answer. */
    public final boolean immediate;

    public RefreshEvent() {
        this(false);
    }

    public RefreshEvent(boolean immediate) {
        this.immediate = immediate;
    }
}
