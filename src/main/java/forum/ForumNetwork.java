/*
 * Declares the four server calls the thread-list screen makes. Each takes a handler factory and an
 * Action to run when the call completes.
 */
package forum;

import app.callback2.Action;
import app.net.parse.RxNetHandlerFactory;

public interface ForumNetwork {

    void loadThread(RxNetHandlerFactory handlerFactory, String threadId, Action onComplete);

    void hideThread(RxNetHandlerFactory handlerFactory, String threadId, Action onComplete);

    void loadAllThreads(RxNetHandlerFactory handlerFactory, Action onComplete);

    void loadPosts(RxNetHandlerFactory handlerFactory, String threadId, Action onComplete);
}
