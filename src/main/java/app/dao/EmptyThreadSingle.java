package app.dao;

import com.dorrefen.bk.model.server.BkServerForumThread;

import ve.k_2;
import ve.m_2;

/**
 * Emits a freshly built, empty thread; used as the fallback when a lookup finds no stored row.
 */
class EmptyThreadSingle extends k_2 {
  final ForumThreadDao forumThreadDao;

  EmptyThreadSingle(ForumThreadDao forumThreadDao) {
    this.forumThreadDao = forumThreadDao;
  }

  @Override
  protected void r(m_2 observer) {
    observer.onSuccess(new BkServerForumThread());
  }
}
