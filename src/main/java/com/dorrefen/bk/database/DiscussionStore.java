package com.dorrefen.bk.database;

import com.dorrefen.bk.model.provider.ProviderSession;
import com.dorrefen.bk.model.server.BkServerDiscussion;

import ve.k_2;
import ve.q_2;

/**
 * Discussion persistence operations, each returning a value of type k_2 or q_2.
 */
public interface DiscussionStore {

    /**
     * Loads a list of all discussions.
     */
    k_2 loadDiscussions(ProviderSession session);

    /**
     * Loads a single discussion by id.
     *
     * @param discussionId identifier of a discussion to load
     */
    q_2 loadDiscussion(String discussionId, ProviderSession session);

    /**
     * Persist discussions.
     *
     * @param discussions models describing state of discussions to save
     */
    k_2 saveDiscussions(BkServerDiscussion[] discussions);

    /**
     * Deletes a discussion from the storage.
     */
    k_2 deleteDiscussion(String discussionId);
}
