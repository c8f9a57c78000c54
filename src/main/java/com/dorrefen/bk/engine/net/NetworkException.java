package com.dorrefen.bk.engine.net;

/**
 * A wrapper exception for exceptions that occur during requests to the server.
 *
 */
public class NetworkException extends Exception {

    private static final long serialVersionUID = -4321240559444608469L;

    /**
     * Exception types during network requests.
     */
    public enum Type {
        /**
         * Network related exception
         */
        NETWORK,

        /**
         * Parsing related exception
         */
        PARSING
    }

    /**
     * Indicates the type of this exception.
     */
    public final Type type;

    /**
     * Wraps the exc with the NetworkException.
     *
     * @param exc  the original exception with the message
     * @param type the type of this exception.
     */
    public NetworkException(Exception exc, Type type) {
        // The wrapped exception becomes the cause, and with a non-null cause Throwable sets the
        // message to the cause's toString().
        super(exc);
        this.type = type;
    }
}
