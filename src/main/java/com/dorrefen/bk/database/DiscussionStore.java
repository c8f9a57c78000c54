package com.dorrefen.bk.database;

import com.dorrefen.bk.model.provider.ProviderSession;
import com.dorrefen.bk.model.server.BkServerDiscussion;

import io.reactivex.Maybe;
import io.reactivex.Observable;

/**
 * Discussion persistence operations, each returning a value of type Maybe or Observable.
 */
public interface DiscussionStore {

    /**
     * Loads a list of all discussions.
     */
    Maybe loadDiscussions(ProviderSession session);

    /**
     * Loads a single discussion by id.
     *
     * @param discussionId identifier of a discussion to load
     */
    Observable loadDiscussion(String discussionId, ProviderSession session);

    /**
     * Persist discussions.
     *
     * @param discussions models describing state of discussions to save
     */
    Maybe saveDiscussions(BkServerDiscussion[] discussions);

    /**
     * Deletes a discussion from the storage.
     */
    Maybe deleteDiscussion(String discussionId);
}
