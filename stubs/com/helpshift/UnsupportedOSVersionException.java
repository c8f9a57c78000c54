package com.helpshift;

/** Stand-in for the Helpshift support SDK (an outside support service that is not rebuilt here): thrown when the SDK cannot run on this OS version. */
public class UnsupportedOSVersionException extends Exception {
    public UnsupportedOSVersionException(String message) {
        super(message);
    }
}
