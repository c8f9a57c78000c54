package appevents;

/**
 * The clock of the list sections: a {@link TickEvent} on the event bus makes each section report
 * its ticking rows again, so that their countdowns refresh.
 */
public final class Ticker {

    private Ticker() {
    }

    /**
     * One tick of the clock.
     */
    public static class TickEvent {
    }
}
