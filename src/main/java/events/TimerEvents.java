package events;

/**
 * Events of the session timer.
 */
public final class TimerEvents {

    private TimerEvents() {
    }

    /**
     * Posted on every tick of the session timer.
     */
    public static final class Tick {
    }
}
