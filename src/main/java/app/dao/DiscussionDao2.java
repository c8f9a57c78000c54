package app.dao;

import com.dorrefen.bk.model.server.BkServerDiscussionEntry;

import java.util.List;

import ve.k_2;

/**
 * This is an abstract access point for discussions and their entries.
 */
public abstract class DiscussionDao2 {

  public abstract k_2 queryDiscussions(List discussionIds);

  public abstract void saveEntries(BkServerDiscussionEntry[] entries);

  /**
   * refresh only delegates; subclasses supply the actual work in performRefresh.
   */
  public void refresh() {
    performRefresh();
  }

  public abstract void performRefresh();
}
