package tokens;

import app.callback2.ResultCallback;

/**
 * Fetches the device's push token and keeps the last one received.
 */
public abstract class PushTokenProvider {

    /**
     * The callback gets the token when the request succeeds.
     */
    public abstract void requestToken(ResultCallback onSuccessAction);

    /**
     * The last token received, or null before the first success.
     */
    public abstract String getToken();
}
