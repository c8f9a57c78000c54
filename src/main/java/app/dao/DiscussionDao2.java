package app.dao;

import com.dorrefen.bk.model.server.BkServerDiscussionEntry;

import java.util.List;

import io.reactivex.Maybe;

/**
 * This is an abstract access point for discussions and their entries.
 */
public abstract class DiscussionDao2 {

  public abstract Maybe queryDiscussions(List discussionIds);

  public abstract void saveEntries(BkServerDiscussionEntry[] entries);

  /**
   * refresh only delegates; subclasses supply the actual work in performRefresh.
   */
  public void refresh() {
    performRefresh();
  }

  public abstract void performRefresh();
}
