package app.dao;

import com.dorrefen.bk.model.server.BkServerForumThread;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

/**
 * Emits a freshly built, empty thread; used as the fallback when a lookup finds no stored row.
 */
class EmptyThreadSingle extends Maybe {
  final ForumThreadDao forumThreadDao;

  EmptyThreadSingle(ForumThreadDao forumThreadDao) {
    this.forumThreadDao = forumThreadDao;
  }

  @Override
  protected void subscribeActual(MaybeObserver observer) {
    Disposable d = Disposables.empty();
    observer.onSubscribe(d);
    if (!d.isDisposed()) {
      observer.onSuccess(new BkServerForumThread());
    }
  }
}
