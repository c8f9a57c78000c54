/*
 * Sends the membership changes for one discussion as a chain of up to two server requests, removal
 * then addition, and runs the given callback when the chain ends. A null id string skips that
 * request, so with both null the callback runs at once.
 */
package app.discussion;

import app.callback2.Action;

import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.net.NetworkAction;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

class DiscussionLoader implements DiscussionActionRunner {
	/**
	 * The server response is ignored; it only signals that the step finished.
	 */
	private static void invokeCallback(Action callback, BkServerResponse response) {
		callback.call();
	}

	private void fetchOrContinue(ServerRequestHandler requestHandler, String addedIds, String discussionId, Action callback) {
		NetworkAction addMemberAction = addedIds == null ? null : NetworkApi.addDiscussionMembers(discussionId, addedIds);

		if (addMemberAction != null) {
			requestHandler.requestWithSuccess(addMemberAction, response -> invokeCallback(callback, (BkServerResponse) response));
		} else {
			callback.call();
		}
	}

	/**
	 * Called from the removal's success handler; the response is discarded and the addition step
	 * runs.
	 */
	private void retryFetch(ServerRequestHandler requestHandler, String addedIds, String discussionId, Action callback, BkServerResponse response) {
		fetchOrContinue(requestHandler, addedIds, discussionId, callback);
	}

	// Removals are sent first; additions follow once the removal request has succeeded.
	@Override
	public void performAction(RxNetHandlerFactory serverRequester, String addedIds, String removedIds, String discussionId, Action callback) {
		ServerRequestHandler requestHandler = serverRequester.getRequestHandler();
		// Without a request handler no request is sent and the callback runs right away.
		if (requestHandler != null) {
			NetworkAction removeMemberAction = removedIds == null ? null : NetworkApi.releaseFromDiscussion(discussionId, removedIds);
			if (removeMemberAction != null) {
				requestHandler.requestWithSuccess(removeMemberAction, response -> retryFetch(requestHandler, addedIds, discussionId, callback, (BkServerResponse) response));
			} else {
				fetchOrContinue(requestHandler, addedIds, discussionId, callback);
			}
		} else {
			callback.call();
		}
	}
}
