package app.errors;

/**
 * Runnable that calls ThrowableConsumer.runWithKey with the stored host and key.
 */
public final class KeyedRunnable implements Runnable {

    public final ThrowableConsumer host;

    public final String key;

    public KeyedRunnable(final ThrowableConsumer host, final String key, final ThrowableConsumer.Callback callback) {
        this.host = host;
        this.key = key;
    }

    @Override
    public final void run() {
        ThrowableConsumer.runWithKey(host, key, null);
    }
}
