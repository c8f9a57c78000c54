package com.dorrefen.bk.engine.net;

import galvodex.Extract;

/**
 * Server-sent command carried as a checked exception. Its fields are filled by the generated
 * extractor or by the builder below.
 */
public final class ClientCommand extends Exception {
    private static final long serialVersionUID = 312289461982534662L;

    /**
     * The actual server message.
     */
    @Extract(name = "message")
    public String serverMessage = null;

    /**
     * Specifies whether the message is a localized key or the actual server message.
     */
    @Extract
    public boolean isLocalized = false;

    /**
     * The action of the error.
     * This is a bit mask.
     */
    @Extract
    public int action = 0;

    /**
     * Whether the dialog showing this command may be dismissed.
     */
    public boolean cancelable = true;

    /**
     * One-shot builder: build() hands out the instance and then drops it. Later setters are
     * ignored, and a second build() returns null.
     */
    public static final class Builder {
        private ClientCommand command;

        private Builder() {
            command = new ClientCommand();
        }

        public static Builder builder() {
            return new Builder();
        }

        public Builder setMessage(String serverMessage) {
            if (command != null) {
                command.serverMessage = serverMessage;
            }
            return this;
        }

        public Builder setLocalized(boolean isLocalized) {
            if (command != null) {
                command.isLocalized = isLocalized;
            }
            return this;
        }

        /**
         * ORs all arguments into one mask, e.g. setActions(1, 4) gives 5, so hasFlag1 and hasFlag4
         * are true. No arguments gives 0.
         */
        public Builder setActions(int... actions) {
            int action = 0;
            for (int param : actions) {
                action |= param;
            }
            if (command != null) {
                command.action = action;
            }
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            if (command != null) {
                command.cancelable = cancelable;
            }
            return this;
        }

        public ClientCommand build() {
            ClientCommand ret = command;
            command = null;
            return ret;
        }

    }

    protected ClientCommand() {

    }

    /**
     * Each hasFlagN tests the single bit of value N in action.
     */
    public boolean hasFlag8() {
        return (action & 8) != 0;
    }

    public boolean hasFlag1() {
        return (action & 1) != 0;
    }

    public boolean hasFlag4() {
        return (action & 4) != 0;
    }

    public boolean hasFlag2() {
        return (action & 2) != 0;
    }

}
