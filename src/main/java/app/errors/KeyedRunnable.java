/*
 * Packs a host, a key and a callback into a Runnable, so the error-message dispatch can be given
 * to anything that takes a Runnable. Nothing is dispatched until run is called, and each run
 * repeats the same call.
 */
package app.errors;

/**
 * Runnable that calls ThrowableConsumer.dispatchErrorMessage with the stored host and key.
 */
public final class KeyedRunnable implements Runnable {

    public final ThrowableConsumer host;

    public final String key;

    private final ThrowableConsumer.Callback callback;

    public KeyedRunnable(final ThrowableConsumer host, final String key, final ThrowableConsumer.Callback callback) {
        this.host = host;
        this.key = key;
        this.callback = callback;
    }

    @Override
    public final void run() {
        ThrowableConsumer.dispatchErrorMessage(host, key, callback);
    }
}
