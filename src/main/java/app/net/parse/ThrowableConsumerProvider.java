package app.net.parse;

import app.errors.ThrowableConsumer;

/**
 * Supplies the error handler of a screen; null when the screen is gone.
 */
public interface ThrowableConsumerProvider {
    ThrowableConsumer getConsumer();
}
