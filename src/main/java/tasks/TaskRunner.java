package tasks;

import app.callback2.Action;

import java.util.function.Consumer;

import app.net.parse.RxNetHandlerFactory;

/**
 * Runs the player-profile requests of the castle map. Each request goes out through the given
 * session, and its callback runs once the answer has been applied.
 */
public interface TaskRunner {
    void loadPlayer(RxNetHandlerFactory session, int playerId, Action onLoaded);

    void updateRelation(RxNetHandlerFactory session, int playerId, Action onDone);

    void removePlayer(RxNetHandlerFactory session, int playerId, Action onDone);

    void kickPlayer(RxNetHandlerFactory session, int playerId, Action onDone);

    void saveDescription(RxNetHandlerFactory session, String description, Action onDone);

    void updatePlayer(RxNetHandlerFactory session, int playerId, Action onDone);

    void refreshPlayer(RxNetHandlerFactory session, int playerId, Action onDone);

    /** Looks a player up by name; the callback receives the name of the player's alliance. */
    void searchPlayer(RxNetHandlerFactory session, String playerName, Consumer<String> onFound);
}
