package app.callback2;

/**
 * Receives one value; Java callers may use it raw and cast the value as needed.
 */
public interface ResultCallback<T> {
    void onResult(T value);

    default void accept(T value) { onResult(value); }
}
