package app.launcher;

/**
 * An item that a {@link app.listeners2.ToggleListener} is asked to show or hide.
 */
public interface SpeedUpRequester {
}
