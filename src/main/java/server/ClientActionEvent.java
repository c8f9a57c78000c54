package server;

/**
 * Posted after a client action reached the server, so the screens reload what it changed.
 */
public class ClientActionEvent {

    /** The kind of action; 1 is a network refresh. */
    public final int action;

    public ClientActionEvent(int action) {
        this.action = action;
    }
}
