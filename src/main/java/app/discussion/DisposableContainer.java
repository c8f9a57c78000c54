package app.discussion;

import app.callback2.Action;
import app.callback2.ResultCallback;
import app.net.parse.RxNetHandlerFactory;

/**
 * Network requests on discussions. Ids travel as strings, and a list of ids as one string.
 * onPositiveAction is the follow-up step, for example reloading the list after onCreateDiscussion.
 */
public interface DisposableContainer {

    void onSendMessage(RxNetHandlerFactory netHandlerFactory, String playerIds, Action onPositiveAction);

    void onDeleteMessage(RxNetHandlerFactory netHandlerFactory, String refId, Action onPositiveAction);

    void onReplyMessage(RxNetHandlerFactory netHandlerFactory, String refId, Action onPositiveAction, ResultCallback resultCallback);

    void onAddParticipants(RxNetHandlerFactory netHandlerFactory, int[] newParticipants, String currentParticipants, String refId, Action onPositiveAction);

    void onForwardMessage(RxNetHandlerFactory netHandlerFactory, String refId, Action onPositiveAction, ResultCallback resultCallback);

    void onMarkRead(RxNetHandlerFactory netHandlerFactory, String refIds, Action onPositiveAction);

    void onArchiveMessage(RxNetHandlerFactory netHandlerFactory, String refId, Action onPositiveAction);

    void onCreateDiscussion(RxNetHandlerFactory netHandlerFactory, Action onPositiveAction);
}
