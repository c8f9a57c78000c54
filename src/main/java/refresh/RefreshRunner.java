package refresh;

import app.callback2.Action;
import app.net.parse.RxNetHandlerFactory;

/**
 * Releases (deletes on the server) the system messages whose ids are joined in messageIds; onDone
 * runs on success only.
 */
public interface RefreshRunner {

    void refresh(RxNetHandlerFactory factory, String messageIds, Action onDone);
}
