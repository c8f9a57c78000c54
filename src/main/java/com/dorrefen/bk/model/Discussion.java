package com.dorrefen.bk.model;

import androidx.annotation.NonNull;

import com.dorrefen.bk.model.provider.ContentProviders;
import com.dorrefen.bk.model.provider.ProviderSession;
import com.dorrefen.bk.model.provider.StringIdsContentProvider;
import com.dorrefen.bk.model.server.BkServerDiscussion;
import com.dorrefen.bk.model.server.BkServerDiscussionEntry;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

public class Discussion extends BaseDiscussion {

    class EntriesLoader extends StringIdsContentProvider.StringIdsProviderMethod {

        @Override
        public Class getProviderClass() {
            return BaseView.class;
        }

        @Override
        public Maybe loadWithIds(@NonNull final Database database, List<String> ids, @NonNull final ProviderSession session) {
            //noinspection ConstantConditions
            List<String> entriesIds = ids == null ? Collections.emptyList() : ids;
            // The query and conversion run on the io scheduler; results are delivered on the main
            // thread.
            return database.getLocalDatabase().discussionDao().queryDiscussions(entriesIds)
                           .subscribeOn(Schedulers.io())
                           .flatMap(entries -> convertEntries(database, session, (List<BkServerDiscussionEntry>) entries))
                           .subscribeOn(AndroidSchedulers.mainThread());
        }

        private MaybeSource convertEntries(final Database database, final ProviderSession session, final List<BkServerDiscussionEntry> entries) {
            return buildEntries(entries, database, session).toMaybe();
        }
    }

    @NonNull
    private final BkServerDiscussion discussion;

    @NonNull
    private final ContentProviders contentProviders = new ContentProviders(this);

    @NonNull
    private final StringIdsContentProvider entryProvider;

    public Discussion(@NonNull final BkServerDiscussion discussion,
            final ProviderSession session) {
        this.discussion = discussion;
        entryProvider = new StringIdsContentProvider(new EntriesLoader(), session);
        // The provider is keyed by this discussion's id, which is registered before the provider
        // joins the set.
        entryProvider.loadId(discussion.id);
        contentProviders.add(entryProvider);
    }

    public static Observable create(@NonNull final Database database,
            @NonNull final BkServerDiscussion discussion,
            final ProviderSession session) {
        // The new Discussion is only reachable through the observable built from its content
        // providers.
        return new Discussion(discussion, session).contentProviders.getObservable(database);
    }

    /**
     * Each server entry is turned into its own observable and the results are collected into one
     * ArrayList.
     */
    private Single buildEntries(List<BkServerDiscussionEntry> entries,
            Database database,
            @NonNull ProviderSession session) {
        return Observable.fromIterable(entries)
                         .flatMap(entry -> toEntryObservable(database, session, entry))
                         .collect(ArrayList::new, (entries1, entry) -> ((List) entries1).add(entry));
    }

    private static ObservableSource toEntryObservable(final Database database,
            @NonNull final ProviderSession session,
            BkServerDiscussionEntry entry) {
        return DiscussionEntry.loadEntry(entry, database, session);
    }

    @Override
    protected void setDate(BkDeviceDate lastReadDate) {
        discussion.lastReadDate = lastReadDate;
    }

    public boolean isUnread() {
        BkDeviceDate date = getLastReadDate();
        // A discussion that has never been read counts as unread, as does one with an entry newer
        // than the last read date.
        return date == null
               || getLastEntryDate().after(date);
    }

    public Observable loadMemberChanges(@NonNull final Database database) {
        // Each member change id is looked up in the database and collected in array order; the
        // result is delivered on the main thread.
        return Observable.fromIterable((List<Integer>) ArrayUtils.toList(discussion.discussionMemberChangeArray))
                         .collect(ArrayList::new, (changes, member) -> addMember(database, changes, member))
                         .toObservable()
                         .subscribeOn(AndroidSchedulers.mainThread());
    }

    private static void addMember(final Database database, final List changes, final Integer member) {
        //noinspection ConstantConditions
        changes.add(database.getDiscussionMemberChange(member));
    }

    public String getId() {
        return discussion.id;
    }

    public BkDeviceDate getLastEntryDate() {
        return discussion.lastEntryDate;
    }

    @NonNull
    public CharSequence getTitle() {
        return discussion.title;
    }

    /**
     * The discussion list and comparators read a discussion through these: the id, the title and
     * the last entry date.
     */
    @Override
    public String getName() {
        return getId();
    }

    @Override
    public CharSequence getText() {
        return getTitle();
    }

    @Override
    public BkDeviceDate getDate() {
        return getLastEntryDate();
    }

    public Maybe getEntries(@NonNull final Database database) {
        return entryProvider.observeData(database);
    }

    public BkDeviceDate getLastReadDate() {
        return discussion.lastReadDate;
    }

    public int[] getListenerArray() {
        return discussion.discussionListenerArray;
    }

    /**
     * A missing favorite flag from the server reads as not favorite.
     */
    public boolean isFavorite() {
        if (discussion.isFavorite != null) {
            return discussion.isFavorite;
        }
        return false;
    }

    public BkServerDiscussion getDiscussion() {
        return discussion;
    }

    /**
     * Listener ids with no matching player are skipped, so the result may hold fewer players than
     * ids.
     */
    public Players getListeningPlayers(@NonNull final Database database) {
        Players players = null;
        if (discussion.discussionListenerArray != null) {
            players = new Players(discussion.discussionListenerArray.length);
            for (int id : discussion.discussionListenerArray) {
                Player player = database.getPlayer(id);
                if (player != null) {
                    players.add(player);
                }
            }
        }
        // With no listener array an empty Players is returned, never null.
        if (players == null) {
            players = new Players();
        }
        return players;
    }
}
