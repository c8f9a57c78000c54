package app.bus.events;

/**
 * Posted (sticky) when the tutorial should show its next step.
 */
public class TutorialEvent {

    /** Its lock keeps two deliveries from showing a tutorial step at the same time. */
    public static final Sync sync = new Sync();

    public static final class Sync {
        private final Object lock = new Object();

        public Object getLock() {
            return lock;
        }
    }
}
