/*
 * A runtime exception that flags programming errors. The static report helpers always send one to
 * Sentry, and they also throw it when LauncherFlags.enabled is set.
 */
package com.dorrefen.bk.ext.exceptions;

import io.sentry.Sentry;

import app.launcher.LauncherFlags;

public class DumbDeveloperException extends RuntimeException {
    public DumbDeveloperException(final String detailMessage) {
        super(detailMessage);
    }

    public DumbDeveloperException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public static void report(final String message) {
        // The single argument goes into the details slot, not the message slot.
        DumbDeveloperException.reportWithDetails("", message);
    }

    public static void report(final String message, final String details) {
        DumbDeveloperException.reportWithDetails(message, details);
    }

    public static void reportWithDetails(final String message,
                                         final String details) {
        // Capture comes before the flag check, so the error is reported even when nothing is
        // thrown. The thrown exception is a second, separate instance.
        Sentry.captureException(new DumbDeveloperException(message + " | " + details));
        if (LauncherFlags.enabled) {
            throw new DumbDeveloperException(message + " | " + details);
        }
    }
}
