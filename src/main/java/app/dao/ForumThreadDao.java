package app.dao;

import android.text.TextUtils;

import com.dorrefen.bk.model.server.BkServerForumThread;

import java.util.ArrayList;
import java.util.List;

import ve.a_2;
import ve.k_2;
import ve.q_2;
import ve.t_2;

/**
 * Base for forum thread storage; subclasses supply the SQL, this class holds the merge-then-save
 * flow.
 */
public abstract class ForumThreadDao {
  // Merges every thread with its stored copy, then inserts and updates them all.
  public a_2 saveAll(BkServerForumThread[] threads) {
    return q_2.H(threads)
        .g(ArrayList::new, (list, thread) -> ((ArrayList) list).add(thread))
        .q()
        .G(list -> toIterable((ArrayList) list))
        .B(
            thread -> findOrEmpty((BkServerForumThread) thread),
            (thread, storedThread) ->
                mergeThread((BkServerForumThread) thread, (BkServerForumThread) storedThread))
        .g(ArrayList::new, (list, thread) -> ((List) list).add(thread))
        .i(list -> insertAndUpdate((List) list))
        .h();
  }

  /**
   * An empty or null id on the second thread marks the placeholder from findOrEmpty, so nothing is
   * merged and the incoming thread is kept as is.
   */
  private static BkServerForumThread mergeThread(BkServerForumThread bkServerForumThread,
                                                 BkServerForumThread bkServerForumThread2) {
    if (!TextUtils.isEmpty(bkServerForumThread2.id)) {
      bkServerForumThread.mergeFrom(bkServerForumThread2);
    }
    return bkServerForumThread;
  }

  private t_2 findOrEmpty(BkServerForumThread bkServerForumThread) {
    // When no stored row exists, the empty-thread source substitutes a new thread with no id, so
    // the merge step always gets a value.
    return findById(bkServerForumThread.id).u(new EmptyThreadSingle(this)).w();
  }

  private static Iterable toIterable(ArrayList list) {
    return list;
  }

  public void clear() {
    deleteAll();
  }

  abstract void insertList(List<BkServerForumThread> threads);

  abstract void updateList(List<BkServerForumThread> threads);

  /**
   * Insert ignores rows whose id already exists and the update then rewrites them, so together
   * they act as an upsert for new and known threads.
   */
  private Boolean insertAndUpdate(List<BkServerForumThread> threads) {
    insertList(threads);
    updateList(threads);
    return true;
  }

  public abstract k_2 findById(String threadUid);

  public abstract k_2 getLatest(int maxItem);

  public abstract k_2 getAll();

  public abstract void deleteByIds(String... threadUids);

  public abstract void deleteAll();
}
