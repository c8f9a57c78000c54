package dao;

import android.text.TextUtils;

import com.dorrefen.bk.model.server.BkServerSystemMessage;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;

/**
 * Base for system message storage; subclasses supply the SQL, this class holds the merge-then-save
 * flow used for the messages of a server response.
 */
public abstract class SystemMessageQueries {
  public abstract Maybe<BkServerSystemMessage> findById(String id);

  protected abstract void insert(List<BkServerSystemMessage> messages);

  protected abstract void update(List<BkServerSystemMessage> messages);

  public abstract Maybe<List<BkServerSystemMessage>> getLatest(int maxItems);

  public abstract Maybe<List<BkServerSystemMessage>> getAll();

  public abstract void deleteByIds(String... ids);

  public abstract void deleteAll();

  /**
   * Each downloaded message is merged with its stored copy (when there is one), then the batch is
   * inserted and updated in one pass.
   */
  public Completable saveAll(BkServerSystemMessage[] messages) {
    return Observable.fromArray(messages)
        .flatMap(message -> findById(message.id)
            .defaultIfEmpty(new BkServerSystemMessage())
            .toObservable()
            .map(stored -> merge(message, stored)))
        .toList()
        .map(this::persistAll)
        .ignoreElement();
  }

  private static BkServerSystemMessage merge(BkServerSystemMessage remote, BkServerSystemMessage stored) {
    if (!TextUtils.isEmpty(stored.id)) {
      remote.mergeFrom(stored);
    }
    return remote;
  }

  private Boolean persistAll(List<BkServerSystemMessage> messages) {
    insert(messages);
    update(messages);
    return Boolean.TRUE;
  }

  public void clear() {
    deleteAll();
  }
}
