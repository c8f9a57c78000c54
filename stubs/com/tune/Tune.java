package com.tune;

/**
 * Stand-in for the Tune attribution SDK (an outside tracking service that is not rebuilt here). No attribution server is asked, so a registered listener is told at once that there is no
 * deferred deep link.
 */
public final class Tune implements ITune {
    private static final Tune instance = new Tune();

    private TuneDeeplinkListener listener;

    private Tune() {
    }

    public static ITune getInstance() {
        return instance;
    }

    @Override
    public void registerDeeplinkListener(TuneDeeplinkListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.didFailDeeplink("No deferred deep link");
        }
    }

    @Override
    public void unregisterDeeplinkListener() {
        listener = null;
    }
}
