package com.dorrefen.bk.model;

import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;

import java.util.Comparator;

import app.support.MenuIds;

/**
 * Maps menu item ids to message sort orders. code is an explicit number, separate from the
 * ordinal.
 */
public enum MessagesSort$SortOption {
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
	 * Throws rather than returning null for a menu id that no option uses.
	 */
	public static MessagesSort$SortOption fromMenuResource(int menuResource) {
		for (MessagesSort$SortOption sorting : values()) {
			if (sorting.menuResource == menuResource) {
				return sorting;
			}
		}
		throw new DumbDeveloperException("No sorting value for given menuRes: " + menuResource);
	}

	MessagesSort$SortOption(int code, int menuResource) {
		this.code = code;
		this.menuResource = menuResource;
	}

	public abstract Comparator createComparator();

	/**
	 * The boolean is passed by value, so comparators keep the value isAsc had when they were
	 * created.
	 */
	protected boolean	isAsc	= false;

}
