/*
 * Wraps a server discussion entry and resolves its author asynchronously. The private constructor
 * sets up an IntIdsContentProvider whose loader looks the author id up in the database, hands it
 * that id and adds it to a ContentProviders group. loadEntry returns that group's observable for a
 * database, and getPlayer later reads the value the provider resolved. Content and creation date
 * come straight from the wrapped record.
 */
package com.dorrefen.bk.model;

import com.dorrefen.bk.model.provider.ContentProviders;
import com.dorrefen.bk.model.provider.IntIdsContentProvider;
import com.dorrefen.bk.model.provider.ProviderSession;
import com.dorrefen.bk.model.server.BkServerDiscussionEntry;
import com.dorrefen.common.model.BkDeviceDate;

import io.reactivex.Maybe;
import io.reactivex.Observable;

public class DiscussionEntry {
    private final BkServerDiscussionEntry entry;
    private final IntIdsContentProvider provider;
    /**
     * Groups this entry's providers; loadEntry returns its observable, not the entry itself.
     */
    private final ContentProviders providers = new ContentProviders(this);

    private DiscussionEntry(BkServerDiscussionEntry entry, ProviderSession session) {
        this.entry = entry;
        this.provider = new IntIdsContentProvider(new IntIdsContentProvider.IntIdsProviderMethod() {
            @Override
            public Class getProviderClass() {
                return Player.class;
            }

            @Override
            public Maybe loadWithIds(Database database, int[] ids, ProviderSession providerSession) {
                // Emits one player and never null: only the first id is used, and a null or empty
                // id array or a database miss gives a ComputerPlayer built with defaults.
                return Maybe.create(emitter -> {
                    Player player;
                    if (ids != null && ids.length != 0) {
                        player = database.getPlayer(ids[0]);
                    } else {
                        player = null;
                    }

                    if (player == null) {
                        player = ComputerPlayer.ComputerPlayerBuilder.create().build();
                    }

                    emitter.onSuccess(player);
                    emitter.onComplete();
                });
            }
        }, session);
        // Gives the author id to the provider before the provider joins the group that loadEntry
        // observes.
        this.provider.loadId(entry.player);
        this.providers.add(this.provider);
    }

    /**
     * The new entry is not returned directly; callers receive only the providers' observable for
     * the given database.
     */
    public static Observable loadEntry(BkServerDiscussionEntry entry, Database database, ProviderSession providerSession) {
        DiscussionEntry discussionEntry = new DiscussionEntry(entry, providerSession);
        return discussionEntry.providers.getObservable(database);
    }

    public String getContent() {
        return this.entry.content;
    }

    public BkDeviceDate getCreationDate() {
        return this.entry.creationDate;
    }

    public Player getPlayer() {
        // The provider is untyped, so its resolved value is cast to Player.
        return (Player) this.provider.getValue();
    }
}
