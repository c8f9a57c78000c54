package app.dao;

import com.dorrefen.bk.model.server.BkServerForumThread;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;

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
    observer.onSuccess(new BkServerForumThread());
  }
}
