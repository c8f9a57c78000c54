/*
 * Declares the forum-thread store and its save pipeline. saveAll looks up each incoming thread by
 * id, merges in the stored copy when one exists, and hands the whole list to the subclass's
 * insertList and then updateList. An unknown id must make findById complete empty, so that
 * switchIfEmpty can substitute a placeholder and keep one result per thread.
 */
package app.dao;

import android.text.TextUtils;

import com.dorrefen.bk.model.server.BkServerForumThread;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

public abstract class ForumThreadDao {
  // Merges every thread with its stored copy, then inserts and updates them all.
  public Completable saveAll(BkServerForumThread[] threads) {
    // Nothing runs until the Completable is subscribed. An empty array still reaches
    // insertAndUpdate, with an empty list.
    return Observable.fromArray(threads)
        .collect(ArrayList::new, (list, thread) -> ((ArrayList) list).add(thread))
        .toObservable()
        .flatMapIterable(list -> toIterable((ArrayList) list))
        .flatMap(
            thread -> findOrEmpty((BkServerForumThread) thread),
            (thread, storedThread) ->
                mergeThread((BkServerForumThread) thread, (BkServerForumThread) storedThread))
        .collect(ArrayList::new, (list, thread) -> ((List) list).add(thread))
        .map(list -> insertAndUpdate((List) list))
        .ignoreElement();
  }

  private static BkServerForumThread mergeThread(BkServerForumThread bkServerForumThread,
                                                 BkServerForumThread bkServerForumThread2) {
    // Merges only when the stored copy has a non-empty id. The placeholder from EmptyThreadSingle
    // comes from the no-argument constructor. The incoming object is what gets written.
    if (!TextUtils.isEmpty(bkServerForumThread2.id)) {
      bkServerForumThread.mergeFrom(bkServerForumThread2);
    }
    return bkServerForumThread;
  }

  private ObservableSource findOrEmpty(BkServerForumThread bkServerForumThread) {
    return findById(bkServerForumThread.id).switchIfEmpty(new EmptyThreadSingle(this)).toObservable();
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
   * The two passes act as an upsert: the insert skips ids already stored, and the update rewrites
   * rows matched by id. Each pass runs in its own transaction.
   */
  private Boolean insertAndUpdate(List<BkServerForumThread> threads) {
    insertList(threads);
    updateList(threads);
    return true;
  }

  public abstract Maybe<BkServerForumThread> findById(String threadUid);

  public abstract Maybe<List<BkServerForumThread>> getLatest(int maxItem);

  public abstract Maybe<List<BkServerForumThread>> getAll();

  public abstract void deleteByIds(String... threadUids);

  public abstract void deleteAll();
}
