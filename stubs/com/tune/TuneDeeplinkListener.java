package com.tune;

/** Stand-in for the Tune attribution SDK (an outside tracking service that is not rebuilt here): the answer to a deferred deep link lookup. */
public interface TuneDeeplinkListener {
    void didReceiveDeeplink(String deeplink);

    void didFailDeeplink(String error);
}
