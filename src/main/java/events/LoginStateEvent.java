package events;

/**
 * Posted when the login state changes.
 */
public class LoginStateEvent {

    public final boolean loggedIn;

    public LoginStateEvent(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
