/*
 * Keeps its own copy of forum entries and offers lookup by position, iteration, size and copying;
 * BY_DATE orders entries by creation date through CompareUtils.
 */
package com.dorrefen.bk.model.alliance;

import app.errors.CompareUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ThreadList implements Iterable<ForumThreadEntry> {

	/**
	 * For callers to sort with; the stored list keeps the order it was given.
	 */
	static final Comparator<ForumThreadEntry> BY_DATE = (e1, e2) -> compareByDate(e1, e2);
	private final List<ForumThreadEntry> threads;

	public ThreadList(Collection<ForumThreadEntry> threads) {
		// Copies the collection, so later changes to the caller's collection do not reach this
		// list.
		this.threads = new ArrayList<ForumThreadEntry>(threads);
	}

	private static int compareByDate(ForumThreadEntry e1, ForumThreadEntry e2) {
		return CompareUtils.compareDates(e1.getCreationDate(), e2.getCreationDate());
	}

	/**
	 * Matches through ForumThreadEntry.equals, so any entry with the same id is found; returns -1
	 * when absent.
	 */
	public int indexOf(ForumThreadEntry entry) {
		return threads.indexOf(entry);
	}

	public List<ForumThreadEntry> toList() {
		return new ArrayList<ForumThreadEntry>(threads);
	}

	@Override
	public Iterator<ForumThreadEntry> iterator() {
		return threads.iterator();
	}

	public int size() {
		return threads.size();
	}
}
