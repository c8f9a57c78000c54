/*
 * Wraps a server forum thread and loads its entries from the local database as an observable
 * stream. The constructor hands the thread id to a string-id provider backed by ThreadLoader and
 * registers it in the provider set; load and provide expose that data. ThreadLoader queries
 * entries by thread id, and convertEntries turns each into a ForumThreadEntry and gathers them
 * into one list. Equality and hashing use only the thread id, while read state and last-read date
 * live on the wrapper.
 */
package com.dorrefen.bk.model.alliance;

import com.dorrefen.bk.model.BaseDiscussion;
import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.provider.ContentProviders;
import com.dorrefen.bk.model.provider.ProviderSession;
import com.dorrefen.bk.model.provider.StringIdsContentProvider;
import com.dorrefen.bk.model.server.BkServerForumThread;
import com.dorrefen.bk.model.server.BkServerForumThreadEntry;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Maybe;

public class AllianceForumThread extends BaseDiscussion {

	/**
	 * Source of the id, topic, last message date and the closed and favorite flags, all read
	 * straight from it.
	 */
	private final BkServerForumThread thread;
	private BkDeviceDate lastReadDate;
	/**
	 * Starts false, so a new thread reports unread until setRead(true) is called.
	 */
	private boolean read;

	/**
	 * Provider set whose observable load returns; only threadProvider is added to it.
	 */
	private final ContentProviders providers = new ContentProviders(this);
	private final StringIdsContentProvider threadProvider;

	public AllianceForumThread(BkServerForumThread thread, ProviderSession session) {
		this.thread = thread;
		// The id is queued before the provider joins the set, so the set already holds a provider
		// bound to this thread.
		this.threadProvider = new StringIdsContentProvider(new ThreadLoader(), session);
		this.threadProvider.loadId(thread.id);
		providers.add(threadProvider);
	}

	/**
	 * Observes threadProvider alone, without going through the provider set that load uses.
	 */
	public Maybe provide(Database database) {
		return threadProvider.observeData(database);
	}

	/**
	 * Loads the stored entries of a thread from the local database and turns each server entry into
	 * a ForumThreadEntry.
	 */
	class ThreadLoader extends StringIdsContentProvider.StringIdsProviderMethod {

		@Override
		public Class getProviderClass() {
			return ForumThreadEntry.class;
		}

		/**
		 * The query runs on the io scheduler, and the conversion of its result runs on the
		 * computation scheduler.
		 */
		@Override
		public Maybe loadWithIds(Database database, List ids, ProviderSession providerSession) {
			// A null id list is replaced by an empty list before the query runs.
			return database
					  .getLocalDatabase()
					  .worldDao()
					  .getByThreadIds(ids == null ? Collections.emptyList() : ids)
					  .subscribeOn(io.reactivex.schedulers.Schedulers.io())
					  .observeOn(io.reactivex.schedulers.Schedulers.computation())
					  .flatMap(entries -> loadEntries(database, providerSession, (List<BkServerForumThreadEntry>) entries));
		}

		/**
		 * Reaches the enclosing thread through the static convertEntriesOf and turns the resulting
		 * Single into a Maybe.
		 */
		private io.reactivex.MaybeSource loadEntries(Database database, ProviderSession session, List<BkServerForumThreadEntry> entries) {
			return convertEntriesOf(AllianceForumThread.this, entries, database, session)
					  .toMaybe();
		}

	}

	/**
	 * Loads each server entry with ForumThreadEntry.load and collects what is emitted into one
	 * ArrayList; an empty input yields an empty list. With flatMap, list order follows emission
	 * order rather than being tied to input order.
	 */
	private io.reactivex.Single convertEntries(List<BkServerForumThreadEntry> entries, Database database, ProviderSession session) {
		return io.reactivex.Observable.fromIterable(entries)
				  .flatMap(entry -> loadEntry(database, session, entry))
				  .collect(ArrayList::new, (list, entry) -> ((List) list).add(entry));
	}

	static io.reactivex.Single convertEntriesOf(final AllianceForumThread thread, List<BkServerForumThreadEntry> entries, Database database, ProviderSession session) {
		return thread.convertEntries(entries, database, session);
	}

	private static io.reactivex.ObservableSource loadEntry(final Database database, final ProviderSession session, BkServerForumThreadEntry entry) {
		return ForumThreadEntry.load(entry, database, session);
	}

	public static io.reactivex.Observable load(Database database, BkServerForumThread thread, ProviderSession session) {
		return new AllianceForumThread(thread, session).providers.getObservable(database);
	}

	public String getId() {
		return thread.id;
	}

	public BkDeviceDate getLastReadDate() {
		return lastReadDate;
	}

	public BkDeviceDate getLastMessageDate() {
		return thread.lastMessageDate;
	}

	/**
	 * Records the last-read date only; getDate still returns the last message date.
	 */
	@Override
	protected void setDate(BkDeviceDate date) {
		lastReadDate = date;
	}

	public CharSequence getTopic() {
		return thread.topic;
	}

	public boolean isUnread() {
		return !read;
	}

	public void updateLastReadDate(BkDeviceDate lastReadDate) {
		this.setDate(lastReadDate);
	}

	/**
	 * The thread list and comparators read a thread through these: the id, the topic and the last
	 * message date.
	 */
	@Override
	public String getName() {
		return getId();
	}

	@Override
	public CharSequence getText() {
		return getTopic();
	}

	@Override
	public BkDeviceDate getDate() {
		return getLastMessageDate();
	}

	public boolean isClosed() {
		return thread.closed;
	}

	public boolean isFavorite() {
		return thread.isFavorite;
	}

	/**
	 * Hashes only the id, matching equals; a null id gives 31 * 1 + 0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	/**
	 * Threads are equal when their ids are equal, including when both are null; topic, dates and
	 * read state are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof AllianceForumThread))
			return false;
		AllianceForumThread other = (AllianceForumThread) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

}
