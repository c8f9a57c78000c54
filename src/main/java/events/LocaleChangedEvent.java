package events;

/**
 * Tells the game screen that the language setting was sent, so it reloads its texts.
 */
public class LocaleChangedEvent {

    private final boolean changed;

    public LocaleChangedEvent(boolean changed) {
        this.changed = changed;
    }

    /** True when the locale differs from the one in use. */
    public boolean isChanged() {
        return changed;
    }
}
