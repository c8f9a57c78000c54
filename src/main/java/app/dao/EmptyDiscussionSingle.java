/*
 * A Maybe that hands its observer an empty disposable and, unless that was disposed during
 * onSubscribe, emits one new BkServerDiscussion; DiscussionDao.loadExisting uses it when findById
 * finds nothing, so merging still receives one item.
 */
package app.dao;

import com.dorrefen.bk.model.server.BkServerDiscussion;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

class EmptyDiscussionSingle extends Maybe {
    final DiscussionDao discussionDao;

    EmptyDiscussionSingle(DiscussionDao discussionDao) {
        this.discussionDao = discussionDao;
    }

    @Override
    protected void subscribeActual(MaybeObserver observer) {
        Disposable d = Disposables.empty();
        observer.onSubscribe(d);
        if (!d.isDisposed()) {
            observer.onSuccess(new BkServerDiscussion());
        }
    }
}
