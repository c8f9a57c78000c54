/*
 * Started service that turns the chat intents from ChatManager into calls on the shared
 * ChatConnection. Every command first reads the GameSession; without an intent or a session it
 * disconnects and stops itself. "start" sets the server and result receiver only while no
 * connection is up and then joins; "stop" disconnects and stops the service; "send" passes the
 * record on.
 */
package com.dorrefen.bk.service.chat;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.ResultReceiver;

import app.support.GameSession;

public class ChatService extends Service {

    private ChatConnection connection;

    /**
     * Start-only service; returning null means clients cannot bind.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        connection = ChatConnection.getInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GameSession c = GameSession.from(getApplication());
        if ((intent == null) || (c == null) || (c.session == null)) {
            disconnect();
            stopSelf();
        } else {
            switch (intent.getAction()) {
            case "start":
                // While connected, the receiver from the earlier start is kept; joinChat still
                // runs on every start.
                if (!connection.isConnected()) {
                    connection.setServer(c.session.settings.chatHost, c.session.settings.chatPort);

                    ResultReceiver receiver = intent.getParcelableExtra("resultReceiver");
                    connection.setResultReceiver(receiver);
                }
                joinChat(c, intent);
                break;
            case "stop":
                disconnect();
                stopSelf();
                break;
            case "send":
                sendMessage(intent);
                break;
            }
        }

        // After the process is killed the system does not restart the service unless start intents
        // are still pending.
        return START_NOT_STICKY;
    }

    private void sendMessage(Intent intent) {
        Record message = (Record) intent.getSerializableExtra("message");
        connection.send(message);
    }

    private void disconnect() {
        connection.disconnect();
    }

    private void joinChat(GameSession context, Intent intent) {
        // Stops the service without joining when no user is logged in.
        if ((context.session == null) || !context.session.isLoggedIn()) {
            stopSelf();
            return;
        } else {
            // -1 when the start intent carries no player extra.
            int playerId = intent.getIntExtra("player", -1);
            connection.join(playerId, context.clientInfo, context.session.player.getAlliance(), context.authManager.getToken());
        }
    }
}
