/*
 * Declares storage for forum thread entries; clear delegates to deleteAll, and every other
 * operation is left to the implementing class.
 */
package app.dao;

import com.dorrefen.bk.model.server.BkServerForumThreadEntry;

import java.util.List;

import io.reactivex.Maybe;

public abstract class ForumThreadEntryDao {

  public abstract void insertAll(BkServerForumThreadEntry[] threadEntries);

  public abstract Maybe getByThreadIds(List<String> threadUids);

  public void clear() {
    deleteAll();
  }

  public abstract void deleteByIds(String... threadUids);

  public abstract void deleteAll();
}
