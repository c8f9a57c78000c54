package app.dao;

import com.dorrefen.bk.model.server.BkServerDiscussion;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;

/**
 * Fallback source that always emits a new, empty discussion. It stands in for a missing stored row
 * when merging.
 */
class EmptyDiscussionSingle extends Maybe {
    final DiscussionDao discussionDao;

    EmptyDiscussionSingle(DiscussionDao discussionDao) {
        this.discussionDao = discussionDao;
    }

    @Override
    protected void subscribeActual(MaybeObserver observer) {
        observer.onSuccess(new BkServerDiscussion());
    }
}
