package events;

/**
 * Events of the session timer.
 */
public final class TimerEvents {

    private TimerEvents() {
    }

    /**
     * Posted on every tick of the session timer; it is also the list sections' clock tick.
     */
    public static final class Tick extends appevents.Ticker.TickEvent {
    }
}
