/*
 * An unchecked exception whose message names the expected class and the runtime class of the
 * object actually received.
 */
package com.dorrefen.bk.ext.exceptions;

public class UpdateAbleBkServerObjectException extends RuntimeException {
    public UpdateAbleBkServerObjectException(String expectedClass,
                                             Object gotten) {
        // gotten must be non-null, because getClass on null throws while the message is being
        // built.
        super("Expected " + expectedClass + " got " + gotten.getClass()
                                                            .getName());
    }
}
