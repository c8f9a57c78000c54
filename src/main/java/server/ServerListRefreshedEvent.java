package server;

/**
 * Posted when the server list was loaded again.
 */
public class ServerListRefreshedEvent {
}
