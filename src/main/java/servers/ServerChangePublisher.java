/*
 * Each publish calls every registered consumer in subscription order, on the caller's thread.
 */
package servers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Hands each announced server (world) name to every subscriber.
 */
public class ServerChangePublisher {

    /**
     * Copy-on-write lets subscribe run during a publish; the loop keeps its snapshot.
     */
    private final List<Consumer<String>> subscribers = new CopyOnWriteArrayList<>();

    public void subscribe(Consumer<String> onServerChanged) {
        subscribers.add(onServerChanged);
    }

    public void publish(String serverName) {
        for (Consumer<String> subscriber : subscribers) {
            subscriber.accept(serverName);
        }
    }
}
