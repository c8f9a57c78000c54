/*
 * Callback contract for chat connection states and for received, sent and failed message records.
 */
package com.dorrefen.bk.service.chat;

public interface IChatListener {
    void onStateChanged(State state);

    void onMessageReceived(Record message);

    void onMessageSent(Record message);

    void onMessageSendFailed(Record message);

    enum State {
        CONNECTING, CONNECTED, LINE_OFF, RECONNECTED, STOPPED, MESSAGE_SENT, MESSAGE_SENT_FAILED
    }
}
