package tasks;

import app.callback2.Action;

import java.util.function.Consumer;

import network.NetworkSession;

/**
 * Runs the player-profile requests of the castle map. Each request goes out through the given
 * session, and its callback runs once the answer has been applied.
 */
public interface TaskRunner {
    void loadPlayer(NetworkSession session, int playerId, Action onLoaded);

    void updateRelation(NetworkSession session, int playerId, Action onDone);

    void removePlayer(NetworkSession session, int playerId, Action onDone);

    void kickPlayer(NetworkSession session, int playerId, Action onDone);

    void saveDescription(NetworkSession session, String description, Action onDone);

    void updatePlayer(NetworkSession session, int playerId, Action onDone);

    void refreshPlayer(NetworkSession session, int playerId, Action onDone);

    /** Looks a player up by name; the callback receives the name of the player's alliance. */
    void searchPlayer(NetworkSession session, String playerName, Consumer<String> onFound);
}
