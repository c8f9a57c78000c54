package app.net.parse;

/**
 * Hands the application's NetworkApi to each network handler that registers with it.
 */
public interface NetworkApiRegistry {

    void register(NetworkApiListener listener);
}
