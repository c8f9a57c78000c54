package com.tune;

/** Stand-in for the Tune attribution SDK (an outside tracking service that is not rebuilt here): the SDK calls the project makes. */
public interface ITune {
    void registerDeeplinkListener(TuneDeeplinkListener listener);

    void unregisterDeeplinkListener();
}
