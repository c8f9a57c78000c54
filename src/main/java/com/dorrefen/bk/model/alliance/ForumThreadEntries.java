/*
 * Holds AllianceInfo entries in a copy-on-write list, which lets readers iterate while others
 * change it, and adds removal by numeric id plus an oldest-first date comparator.
 */
package com.dorrefen.bk.model.alliance;

import app.log.Logger;

import java.util.Collection;
import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForumThreadEntries extends CopyOnWriteArrayList<AllianceInfo> {

	/**
	 * Entry ids are strings, so the number is converted first; the loop walks a snapshot of the
	 * list, so removing inside it is allowed and every matching entry is removed.
	 */
	public void removeById(int objectId) {
		String id = String.valueOf(objectId);
		for (AllianceInfo entry : this) {
			if (entry.getId().equals(id)) {
				remove(entry);
			}
		}
	}

	public ForumThreadEntries(Collection<AllianceInfo> list) {
		super(list);
	}

	public ForumThreadEntries() {
	}

	public static final Comparator<AllianceInfo> COMPARATOR = new Comparator<AllianceInfo>() {
		@Override
		public int compare(AllianceInfo object1, AllianceInfo object2) {
			int result = 0;

			// Orders by date ascending; if reading or comparing the dates throws, for example on a
			// null date, the error is logged and the pair counts as equal.
			try {
				result = object1.getDate().compareTo(object2.getDate());
			} catch (Exception exception) {
				Logger.error(ForumThreadEntries.class.getName(),
						exception.getLocalizedMessage(), exception);
			}

			return result;
		}
	};
}
