package appevents;

/**
 * The clock of the list sections: a {@link TickEvent} on the event bus makes each section report
 * its ticking rows again, so that their countdowns refresh. The session timer drives it: its
 * events.TimerEvents.Tick, posted every second (SessionScheduler), is a TickEvent.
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
