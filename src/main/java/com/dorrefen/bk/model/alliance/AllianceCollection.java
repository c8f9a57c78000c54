/*
 * Keeps alliances in insertion order, exports their ids in that same order and finds one by id
 * with a first-match search.
 */
package com.dorrefen.bk.model.alliance;

import com.dorrefen.bk.util.collections.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

public class AllianceCollection
{
	private final List<Alliance> alliances;

	public AllianceCollection(int size)
	{
		// The size is only the initial capacity; the list starts empty and can grow past it.
		alliances = new ArrayList<>(size);
	}

	public int[] getIds()
	{
		int[] ids = new int[alliances.size()];
		for (int i = 0; i < alliances.size(); i++)
		{
			ids[i] = alliances.get(i).getId();
		}
		return ids;
	}

	private static boolean matchesId(int id, Alliance alliance) {
		return alliance.getId() == id;
	}

	public void add(Alliance alliance)
	{
		// Duplicates are not rejected, so findById returns whichever copy the search matches
		// first.
		alliances.add(alliance);
	}

	public Alliance findById(final int allianceId)
	{
		return (Alliance) ArrayUtils.firstMatch(alliances, (Object o) -> matchesId(allianceId, (Alliance) o));
	}

	public int size() { return alliances.size(); }
}
