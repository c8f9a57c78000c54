/*
 * Keeps forum threads in a list that can be sorted newest-first by last message date and turned
 * into an array of titles in that order.
 */
package com.dorrefen.bk.model.alliance;

import app.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public class ForumThreadList extends ArrayList<ForumThread> {

	public static void sortThreads(ArrayList<ForumThread> list) {
		Collections.sort(list, new Comparator<ForumThread>() {
			@Override
			public int compare(ForumThread object1, ForumThread object2) {
				int result = 0;

				// The arguments are swapped so later dates come first; a failed comparison is
				// logged and counted as equal, and because Collections.sort is stable such a pair
				// keeps its earlier relative order.
				try {
					result = object2.getLastMessageDate().compareTo(
							object1.getLastMessageDate());
				} catch (Exception exception) {
					Logger.error(ForumThreadList.class.getName(), exception
							.getLocalizedMessage(), exception);
				}
				return result;
			}
		});
	}
	
	public ForumThreadList(Collection<ForumThread> list) {
		super(list);
	}

	public ForumThreadList() {
	}

	public void sortInPlace() {
		// The sorted copy then replaces this list's contents, so anyone holding this list object
		// sees the new order.
		ArrayList<ForumThread> list = new ArrayList<ForumThread>(this);
		ForumThreadList.sortThreads(list);
		this.clear();
		this.addAll(list);
	}

	public String[] getThreadTitles() {
		String[] titleList = new String[this.size()];
		for (int i = 0; i < this.size(); i++) {
			// Each slot holds the thread title, in the current list order.
			titleList[i] = this.get(i).getTopic();
		}
		return titleList;
	}
}
