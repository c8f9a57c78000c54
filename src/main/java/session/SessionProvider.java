package session;

import com.dorrefen.bk.model.Session;

/**
 * Gives the session of the world that is open.
 */
public interface SessionProvider {
    Session getActiveSession();
}
