/*
 * Offers the message sort choices, each mapped to a code and a menu item and each building its own
 * comparator. DATE uses DiscussionComparator and NAME uses TextDateComparator.
 */
package com.dorrefen.bk.model;

import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;

import java.util.Comparator;

import app.support.MenuIds;

public final class MessagesSort {
public enum SortOption {
	DATE(0, MenuIds.messages_sort_date) {
		@Override
		public Comparator createComparator() {
			return new DiscussionComparator(isAsc);
		}
	},
	NAME(1, MenuIds.messages_sort_name) {
		@Override
		public Comparator createComparator() {
			return new TextDateComparator(isAsc);
		}
	};
	public final int	code;
	public final int	menuResource;

	/**
	 * Unlike fromIndex, an unknown menu id is an error here rather than a fallback to DATE.
	 */
	public static SortOption fromMenuResource(int menuResource) {
		for (SortOption sorting : values()) {
			if (sorting.menuResource == menuResource) {
				return sorting;
			}
		}
		throw new DumbDeveloperException("No sorting value for given menuRes: " + menuResource);
	}

	SortOption(int code, int menuResource) {
		this.code = code;
		this.menuResource = menuResource;
	}

	public abstract Comparator createComparator();

	protected boolean	isAsc	= false;

	/** The option whose code is index; DATE for an unknown index. */
	public static SortOption fromIndex(int index) {
		for (SortOption sorting : values()) {
			if (sorting.code == index) {
				return sorting;
			}
		}
		return DATE;
	}

	/**
	 * Each call builds a new comparator that carries the option's isAsc value at that moment.
	 */
	public Comparator getComparator() {
		return createComparator();
	}
}
}
