/*
 * Unchecked exception that carries either a plain message key or a ClientCommand. With a
 * ClientCommand, its serverMessage serves as both the exception message and the key.
 * getClientCommand returns null for the key-only form.
 */
package com.dorrefen.bk.engine.net;

public class NetworkClientCommand extends RuntimeException {

    private static final long serialVersionUID = -764658398553934756L;
    
    private final ClientCommand mClientCommand;
    private final String messageKey;
    
    /**
     * @param localisedMessageKey messageKey
     */
    public NetworkClientCommand(String localisedMessageKey) {
        super(localisedMessageKey);
        messageKey = localisedMessageKey;
        mClientCommand = null;
    }
    
    public NetworkClientCommand(ClientCommand clientCommand) {
        // serverMessage may be null when the reply had no message entry. A null clientCommand
        // throws NullPointerException here.
        super(clientCommand.serverMessage);
        this.messageKey = clientCommand.serverMessage;
        this.mClientCommand = clientCommand;
    }

    /**
     * @return ClientCommand
     */
    public ClientCommand getClientCommand() {
        return mClientCommand;
    }

    /**
     * @return the message key
     */
    public String getMessageKey() {
        return messageKey;
    }
}
