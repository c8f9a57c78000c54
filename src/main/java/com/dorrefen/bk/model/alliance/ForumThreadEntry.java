/*
 * Wraps one server forum entry and resolves its author through an int-id provider registered in
 * the entry's provider set. load builds the entry and returns that set's observable, and getAuthor
 * reads the value the provider resolved. An unknown or missing author is replaced by a newly built
 * computer player, and equality and hashing use only the entry id.
 */
package com.dorrefen.bk.model.alliance;

import com.dorrefen.bk.model.ComputerPlayer;
import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.provider.ContentProviders;
import com.dorrefen.bk.model.provider.IntIdsContentProvider;
import com.dorrefen.bk.model.provider.ProviderSession;
import com.dorrefen.bk.model.server.BkServerForumThreadEntry;
import com.dorrefen.common.model.BkDeviceDate;

import io.reactivex.Maybe;

public class ForumThreadEntry {

	private final BkServerForumThreadEntry entry;
	private final ContentProviders providers = new ContentProviders(this);
	private final IntIdsContentProvider authorProvider;

	private ForumThreadEntry(BkServerForumThreadEntry entry, ProviderSession session) {
		this.entry = entry;
		this.authorProvider = new IntIdsContentProvider(new IntIdsContentProvider.IntIdsProviderMethod() {

			@Override
			public Maybe loadWithIds(Database database, final int[] authorIds, ProviderSession providerSession) {
				// The lookup runs inside Maybe.create, so it happens when the Maybe is subscribed,
				// not when the provider is built.
				return Maybe.create(emitter -> loadAuthor(authorIds, database, emitter));
			}

			// Falls back to a computer player when the author is unknown
			private void loadAuthor(int[] authorIds, Database database, io.reactivex.MaybeEmitter emitter) {
				// Only the first id is used; a null or empty array, or an id the database cannot
				// find, leaves player null.
				Player player = authorIds == null || authorIds.length == 0 ? null : database.getPlayer(authorIds[0]);
				emitter.onSuccess(player == null ? ComputerPlayer.ComputerPlayerBuilder.create().build() : player);
				emitter.onComplete();
			}

			@Override
			public Class getProviderClass() {
				return Player.class;
			}
		}, session);
		// The author id is queued before the provider joins the set that load observes.
		this.authorProvider.loadId(entry.author);
		this.providers.add(authorProvider);
	}

	public static io.reactivex.Observable load(BkServerForumThreadEntry entry, Database database, ProviderSession session) {
		return new ForumThreadEntry(entry, session).providers.getObservable(database);
	}

	public String getId() {
		return entry.id;
	}

	public Player getAuthor() {
		// Returns the Player the provider resolved, either the real author or the computer-player
		// fallback.
		return (Player) authorProvider.getValue();
	}

	public String getContent() {
		return entry.content;
	}

	public BkDeviceDate getCreationDate() {
		return entry.creationDate;
	}

	/**
	 * Hashes only the id, consistent with equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof ForumThreadEntry))
			return false;
		ForumThreadEntry other = (ForumThreadEntry) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
