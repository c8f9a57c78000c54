package app.dao;

import android.text.TextUtils;

import com.dorrefen.bk.model.server.BkServerDiscussion;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Maybe;

/**
 * Base DAO for discussions. Subclasses supply the SQL operations, and saveAll merges downloaded
 * data with stored rows before writing.
 */
public abstract class DiscussionDao {
    protected abstract void insert(List<BkServerDiscussion> items);

    protected abstract void update(List<BkServerDiscussion> items);

    public abstract Maybe<BkServerDiscussion> findById(String id);

    public abstract Maybe<List<BkServerDiscussion>> getAll();

    public abstract Maybe<List<BkServerDiscussion>> loadByIds(List<String> discussionIds);

    public abstract void deleteByIds(String... discussionIds);

    public abstract void deleteAll();

    private Observable loadExisting(BkServerDiscussion entity) {
        // When nothing is stored under the id, an empty discussion is substituted so the merge
        // step still runs for every downloaded item.
        return findById(entity.id).switchIfEmpty(new EmptyDiscussionSingle(this)).toObservable();
    }


    /**
     * Merges the stored discussion into the newly downloaded one if the stored one has a non-empty id.
     *
     * @param remote the newly downloaded discussion entity.
     * @param stored the discussion loaded from the database, or an empty one if none was found.
     * @return the downloaded entity of {@link BkServerDiscussion}.
     */
    private static BkServerDiscussion merge(BkServerDiscussion remote, BkServerDiscussion stored) {
        // An empty stored id marks the placeholder from EmptyDiscussionSingle, so nothing is
        // merged for new discussions.
        if (!TextUtils.isEmpty(stored.id)) {
            remote.mergeFrom(stored);
        }
        return remote;
    }

    /**
     * Both insert and update run on the same list. New rows are added, and existing rows are
     * rewritten with the merged values.
     */
    private Boolean persistAll(List<BkServerDiscussion> discussions) {
        insert(discussions);
        update(discussions);
        return Boolean.TRUE;
    }


    /**
     * Each downloaded discussion is paired with its stored copy and merged. The whole batch is
     * then persisted in one pass. An empty array still reaches persistAll with an empty list.
     */
    public Completable saveAll(BkServerDiscussion[] discussions) {
        return Completable.fromSingle(Observable
                .fromArray(discussions)
                .collect(ArrayList<BkServerDiscussion>::new, ArrayList::add)
                .toObservable()
                .flatMapIterable(list -> list)
                .flatMap(newDiscussion -> loadExisting(newDiscussion), DiscussionDao::merge)
                .collect(ArrayList<BkServerDiscussion>::new, (list, discussion) -> ((List<BkServerDiscussion>) list).add((BkServerDiscussion) discussion))
                .map(discussions1 -> persistAll((List<BkServerDiscussion>) discussions1)));
    }

    public void reset() {
        deleteAll();
    }
}
