package app.discussion;

import app.callback2.Action;
import app.callback2.ResultCallback;
import app.net.parse.RxNetHandlerFactory;

/**
 * Network requests on discussions. Ids travel as strings, and a list of ids as one string.
 * onPositiveAction is the follow-up step, for example reloading the list after fetchAll.
 */
public interface DisposableContainer {

    void fetchOne(RxNetHandlerFactory netHandlerFactory, String playerIds, Action onPositiveAction);

    void fetchMessages(RxNetHandlerFactory netHandlerFactory, String refId, Action onPositiveAction);

    void fetchWithErrorAlt(RxNetHandlerFactory netHandlerFactory, String refId, Action onPositiveAction, ResultCallback resultCallback);

    void fetchForIds(RxNetHandlerFactory netHandlerFactory, int[] newParticipants, String currentParticipants, String refId, Action onPositiveAction);

    void fetchWithError(RxNetHandlerFactory netHandlerFactory, String refId, Action onPositiveAction, ResultCallback resultCallback);

    void fetchDiscussion(RxNetHandlerFactory netHandlerFactory, String refIds, Action onPositiveAction);

    void fetchUser(RxNetHandlerFactory netHandlerFactory, String refId, Action onPositiveAction);

    void fetchAll(RxNetHandlerFactory netHandlerFactory, Action onPositiveAction);
}
