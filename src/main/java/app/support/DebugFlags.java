package app.support;

/**
 * Switches for developer builds; all are off in this build.
 */
public final class DebugFlags {

    /** Debug drawing, logging and helpers. */
    public static final boolean DEBUG = false;

    /** Frame rate counter on the maps. */
    public static final boolean fpsEnabled = false;

    /** Errors shown with their raw text instead of the user message. */
    public static final boolean showRawErrors = false;

    /** Inconsistent data throws instead of being logged. */
    public static final boolean isStrict = false;

    private DebugFlags() {
    }
}
