package app.callback;

/**
 * The single result a {@link Callback} receives.
 */
public interface CallbackResult {
}
