/*
 * Keeps a set of habitat ids, filled from an int array or from public habitats, and answers
 * membership and size from a HashSet. Equality and hash code depend only on the ids held, not on
 * the order in which they were added.
 */
package com.dorrefen.bk.model.habitat;

import java.util.HashSet;
import java.util.Set;

public class HabitatUnderAttackSet {

	private final Set<Integer> habitatIds = new HashSet<Integer>();

	public HabitatUnderAttackSet() {
	}

	/**
	 * Repeated ids in the array are stored once.
	 */
	public HabitatUnderAttackSet(final int[] habitatIds) {
		int length = habitatIds.length;
		for (int i = 0; i < length; i++) {
			this.habitatIds.add(habitatIds[i]);
		}
	}

	public boolean contains(final int habitatId) {
		return habitatIds.contains(habitatId);
	}

	public int size() {
		return habitatIds.size();
	}

	public void add(final PublicHabitat publicHabitat) {
		// A habitat without an id is not added; an error carrying an IllegalStateException is
		// logged through Timber instead.
		if (publicHabitat.hasId())
			habitatIds.add(publicHabitat.getId2());
		else {
			final String msg = "Tried adding invalid publicHabitat: " + publicHabitat.toString();
			timber.log.Timber.tag("HabitatUnderAttackSet").e(msg, new IllegalStateException(msg));
		}
	}

	@Override
	public int hashCode() {
		return habitatIds.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (!(o instanceof HabitatUnderAttackSet))
			return false;
		final HabitatUnderAttackSet other = (HabitatUnderAttackSet) o;
		if (this.size() != other.size())
			return false;
		for (final Integer habitatId : other.habitatIds) {
			if (!this.contains(habitatId))
				return false;
		}
		return true;
	}

}
