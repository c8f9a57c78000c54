/*
 * Main-thread singleton that drives the chat service and passes its results on to listeners.
 * connect starts ChatService and hands it this object as the ResultReceiver. The service answers
 * through onReceiveResult, which updates the state, stores incoming records in a bounded history
 * and notifies every registered listener. sendMessage builds a Record and forwards it only while
 * CONNECTED. A cache of alliance nicknames resolves author ids, and the static disconnect stops
 * the service and resets the shared instance.
 */
package com.dorrefen.bk.service.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.SparseArray;
import android.widget.Toast;

import app.support.GameSession;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.service.chat.IChatListener.State;
import app.log.Logger;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Extending ResultReceiver lets this object travel inside an Intent and get result codes from the
 * service, delivered on the handler passed to the constructor.
 */
public final class ChatManager extends ResultReceiver {
    private static final String TAG = ChatManager.class.getSimpleName();

    private static ChatManager instance;

    /**
     * Holds received records only; its capacity is reset from the session settings on every
     * connect, and is 100 until then.
     */
    private final LimitedLinkedList<Record> messages = new LimitedLinkedList<>();
    /**
     * Copy-on-write, so a listener may add or remove listeners while a notification loop is
     * iterating.
     */
    private final Set<IChatListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Maps player id to nickname; null before connect and after disconnect, which makes
     * getPlayerName fall back to the numeric id.
     */
    private SparseArray<String> playerNames;
    private State state = State.STOPPED;
    /**
     * Time in milliseconds of the last full reload, read by isPlayerCacheStale.
     */
    private long lastPlayerUpdate = 0;

    /**
     * Creates a new {@link com.dorrefen.bk.service.chat.ChatManager}.
     *
     * @param handler the handler on which results are delivered
     */
    private ChatManager(Handler handler) {
        super(handler);
    }

    public static ChatManager getInstance() {
        // The lazy creation and all state use are tied to the main thread; new Handler() binds to
        // the calling thread's looper, so results also arrive on the main thread.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalThreadStateException(ChatManager.class
                .getSimpleName() + " can only be called in the Main thread!");
        } else if (instance == null) {
            instance = new ChatManager(new Handler());
        }
        return instance;
    }

    /**
     * Rebuilds the whole map from the members of the player's alliance and resets the staleness
     * timer, so players outside the alliance are not in the result.
     */
    private SparseArray<String> loadPlayerNames(GameSession context) {
        lastPlayerUpdate = System.currentTimeMillis();
        Players players = context.session.player.getAlliance().getPlayers();
        SparseArray<String> playerNames = new SparseArray<>(players.size());
        for (PublicPlayer player : players) {
            playerNames.put(player.getId(), player.getNickname(context));
        }
        return playerNames;
    }

    /**
     * Lookup order is cache, then a full alliance reload when the id is missing or the cache is
     * over ten minutes old, then the session player cache, then the id as text. Whatever is
     * resolved is stored, so an id 42 unknown everywhere maps to "42" and skips further reloads
     * until the cache goes stale.
     */
    public String getPlayerName(GameSession context, int id) {
        String name;
        if (playerNames == null) {
            // player id is the last resource
            name = String.valueOf(id);
        } else {
            name = playerNames.get(id);
            if ((name == null) || isPlayerCacheStale()) {
                // Reload player names from model
                playerNames = loadPlayerNames(context);
                name = playerNames.get(id);
                if (name == null)
                    name = loadPlayerName(context, id);
                playerNames.put(id, name);
            }
        }
        return name;
    }

    private boolean isPlayerCacheStale() {
        // 10 * 60 * 1000 = 600000 ms, so the cache counts as stale ten minutes after the last
        // reload.
        return (System.currentTimeMillis() - lastPlayerUpdate) > 10 * 60 * 1000;
    }

    /**
     * Fallback for authors not found among alliance members.
     */
    private String loadPlayerName(GameSession context, int id) {
        String name;
        PublicPlayer player = context.session.playerCache.getPlayer(id);
        if (player != null) {
            name = player.getNickname(context);
        } else {
            name = String.valueOf((id));
        }
        return name;
    }

    public void connect(GameSession context) {
        // Only a null or STOPPED state starts a new connection; in any other state a repeated call
        // only re-announces the current state to listeners.
        if ((state == null) || (state == State.STOPPED)) {
            // Listeners see CONNECTING before the service is started.
            state = State.CONNECTING;
            for (IChatListener l : listeners) {
                l.onStateChanged(state);
            }

            playerNames = loadPlayerNames(context);
            // Shrinks the existing history at once if the configured size is smaller than its
            // length.
            messages.setCapacity(context.session.settings.chatHistorySize);

            Intent i = new Intent(context.getApplicationContext(), ChatService.class);
            i.setAction("start");
            // The receiver rides along with the intent so the service can report back to this
            // instance.
            i.putExtra("resultReceiver", this);
            int playerId = context.session.player.getId();
            i.putExtra("player", playerId);
            context.startService(i);
        } else {
            for (IChatListener l : listeners) {
                l.onStateChanged(state);
            }
        }
    }

    /**
     * Sends to the service without checking the state; sendMessage does that check before calling
     * here.
     */
    private void sendRecord(Context context, Record message) {
        Intent i = new Intent(context.getApplicationContext(), ChatService.class);
        i.setAction("send");
        i.putExtra("message", message);
        context.startService(i);
    }

    /**
     * Static so it works without creating an instance; the stop intent goes out even when no
     * instance exists.
     */
    public static void disconnect(Context context) {
        Intent i = new Intent(context.getApplicationContext(), ChatService.class);
        i.setAction("stop");
        context.startService(i);

        if (instance != null) {
            instance.messages.clear();
            if (instance.state != State.STOPPED) {
                instance.state = State.STOPPED;
                // Listeners hear STOPPED before the set is cleared, so they must register again
                // after the next connect.
                for (IChatListener l : instance.listeners) {
                    l.onStateChanged(State.STOPPED);
                }
            }
            instance.listeners.clear();
            instance.playerNames = null;
        }
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Result codes from the service: 1 sent, 2 send failed, 3 incoming message, 4 connected, 5
        // line off, 6 reconnected, 7 stopped. Any other code reaches only the superclass.
        switch (resultCode) {
        case 1:
            Record message = (Record) resultData.getSerializable("message");
            Logger.debug(TAG, "onMessageSent: " + message);
            // A send result means the service reached the connection, so the state is set back to
            // CONNECTED.
            state = State.CONNECTED;
            for (IChatListener l : listeners) {
                l.onMessageSent(message);
            }
            break;
        case 2:
            message = (Record) resultData.getSerializable("message");
            Logger.debug(TAG, "onMessageSendFailed: " + message);
            state = State.CONNECTED;
            for (IChatListener l : listeners) {
                l.onMessageSendFailed(message);
            }
            break;
        case 3:
            message = (Record) resultData.getSerializable("message");
            Logger.debug(TAG, "onMessageCome: " + message);
            // Only records from code 3 enter the history, and they drop the oldest entries once
            // capacity is reached.
            messages.add(message);
            for (IChatListener l : listeners) {
                l.onMessageReceived(message);
            }
            break;
        case 4:
            Logger.debug(TAG, "state changed to: " + State.CONNECTED);
            state = State.CONNECTED;
            for (IChatListener l : listeners) {
                l.onStateChanged(State.CONNECTED);
            }
            break;
        case 5:
            Logger.debug(TAG, "state changed to: " + State.LINE_OFF);
            // The stored state becomes CONNECTING while listeners are told LINE_OFF, so
            // isConnected is false and sendMessage shows the connect toast until code 4 or 6
            // arrives.
            state = State.CONNECTING;
            for (IChatListener l : listeners) {
                l.onStateChanged(State.LINE_OFF);
            }
            break;
        case 6:
            Logger.debug(TAG, "state changed to: " + State.RECONNECTED);
            // Listeners get RECONNECTED but the stored state is CONNECTED, so getState does not
            // report RECONNECTED from this case.
            state = State.CONNECTED;
            for (IChatListener l : listeners) {
                l.onStateChanged(State.RECONNECTED);
            }
            break;
        case 7:
            Logger.debug(TAG, "state changed to: " + State.STOPPED);
            state = State.STOPPED;
            for (IChatListener l : listeners) {
                l.onStateChanged(State.STOPPED);
            }
            break;
        }
        super.onReceiveResult(resultCode, resultData);
    }

    /**
     * Returns the live list, so callers see later additions and trimming.
     */
    public LimitedLinkedList<Record> getMessages() {
        return messages;
    }

    public void addListener(IChatListener l) {
        listeners.add(l);
    }

    public void removeListener(IChatListener l) {
        listeners.remove(l);
    }

    public boolean isConnected() {
        return state == State.CONNECTED;
    }

    /**
     * The record gets content, time and author only; no id is set here. When not connected,
     * nothing is queued: a toast shows R.string.connect while CONNECTING, otherwise
     * R.string.connection_failed.
     */
    public void sendMessage(GameSession context, String message) {
        if (this.isConnected()) {
            Record r = new Record();
            r.setContent(message);
            r.setTime(System.currentTimeMillis());
            int playerId = context.session.player.getId();
            r.setAuthorId(playerId);
            sendRecord(context, r);
        } else {
            Toast.makeText(context, state == State.CONNECTING ? R.string.connect : R.string.connection_failed, Toast.LENGTH_LONG).show();
        }
    }

    public State getState() {
        return state;
    }
}
