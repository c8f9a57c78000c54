package com.dorrefen.bk.model.habitat;

import android.util.SparseIntArray;

import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.util.collections.ArrayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Stores a list of armed forces groups. 
 *
 */
public class HabitatUnitList implements Iterable<HabitatUnitGroup> {

	private List<HabitatUnitGroup> groups;
	
	/**
	 * HabitatUnitList Constructor.
	 * @param capacity initial capacity of the list
	 */
	public HabitatUnitList(int capacity) {
		groups = new ArrayList<HabitatUnitGroup>(capacity);
	}
	
	/**
	 * Default Constructor. 
	 */
	public HabitatUnitList() {
		groups = new ArrayList<HabitatUnitGroup>();
	}
	
	public HabitatUnitGroup get(int position) {
		return groups.get(position);
	}
	
	public boolean isEmpty() {
		return groups.isEmpty();
	}
	
	/**
	 * Appends the specified group to the end of this list.
	 * @param group armed forces group to be appended to this list
	 */
	public void add(HabitatUnitGroup group) {
		// Copy on write: adding swaps in a new list, so iterators already running see the old
		// list.
		final List<HabitatUnitGroup> groups = new ArrayList<HabitatUnitGroup>(this.groups);
		groups.add(group);
		this.groups = groups;
	}
	
	/**
	 * Appends all of the elements in the specified list to the end of this list.
	 * If the specified list is {@code null}, this list keeps its elements. 
	 * @param list list whose groups are appended
	 */
	public void addAll(HabitatUnitList list) {
		final List<HabitatUnitGroup> groups = new ArrayList<HabitatUnitGroup>(this.groups);
		if(list!=null) {
			groups.addAll(list.groups);
		}
		this.groups = groups;
	}
	
	/**
	 * Returns an iterator over the elements in this list in proper sequence.
	 * The returned iterator is fail-fast.
	 */
	@Override
	public Iterator<HabitatUnitGroup> iterator() {
		return groups.iterator();
	}

	/**
	 * Returns the size of this list.
	 * @return size of this list
	 */
	public int size() {
		return groups.size();
	}

	/**
	 * Sorts this list of armed forces groups by habitat name.
	 * @param nameId 0 sorts by source habitat name, any other value by target habitat name
	 */
	public void sortBy(final int nameId) {
		// Case-insensitive comparison of display names.
		Collections.sort(groups, (lhs, rhs) -> compareByHabitatName(nameId, lhs, rhs));
	}
		
	private static int compareByHabitatName(int nameId, HabitatUnitGroup lhs, HabitatUnitGroup rhs) {
		final String lhsName;
		final String rhsName;
		if (nameId != 0)
		{
			lhsName = lhs.getTargetHabitat().getDisplayName();
			rhsName = rhs.getTargetHabitat().getDisplayName();
		}
		else
		{
			lhsName = lhs.getSourceHabitat().getDisplayName();
			rhsName = rhs.getSourceHabitat().getDisplayName();
		}
		return lhsName.compareToIgnoreCase(rhsName);
	}

	/**
	 * Battle type 2 only; with all set, targetId is ignored.
	 */
	public HabitatUnitList filterTypeTwo(int targetId, boolean all) {
		final HabitatUnitList habitatUnits = new HabitatUnitList();
	
		for (final HabitatUnitGroup group : groups) {
			if (2 == group.getBattleType() && (all || targetId == group.getTargetHabitat().getId2())) {
				habitatUnits.add(group);
			}
		}
	
		return habitatUnits;
	}
	
	public HabitatUnitList filterNotTypeTwo(int targetId, boolean all) {
		final HabitatUnitList habitatUnits = new HabitatUnitList();
	
		for (final HabitatUnitGroup group : groups) {
			if (2 != group.getBattleType() 
					&& (all || targetId == group.getTargetHabitat().getId2())) 
			{
				habitatUnits.add(group);
			}
		}
	
		return habitatUnits;
	}

	public HabitatUnitList filterOthers(int habitatId, int ownerId) {
		final HabitatUnitList habitatUnits = new HabitatUnitList();
	
		for (final HabitatUnitGroup group : groups) {
			// Groups sent by the given owner from any habitat except habitatId, battle type 2
			// excluded.
			if (2 != group.getBattleType() && habitatId != group.getSourceHabitat().getId2() && group.getSourceHabitat().getCurrentPlayer().getId() == ownerId) {
				habitatUnits.add(group);
			}
		}
	
		return habitatUnits;
	}
	
	/**
	 * Returns the armed forces with a battle type other than 2 whose target habitat
	 * is not part of the habitats provided as {@code known}.
	 * @param known known habitats to exclude
	 * @return list of armed forces that are not part of the habitats passed as {@code known}
	 */

	public HabitatUnitList filterUnknown(HabitatCollection known) {
		final HabitatUnitList habitatUnits = new HabitatUnitList();
	
		for (final HabitatUnitGroup group : groups) {
			if (2 != group.getBattleType() && !known.containsHabitat(group.getTargetHabitat())) {
				habitatUnits.add(group);
			}
		}
	
		return habitatUnits;
	}
	
	
	public SparseIntArray collectTypeTwoUnits() {
		final SparseIntArray units = new SparseIntArray();
	
		for (final HabitatUnitGroup group : groups) {
			if (2 == group.getBattleType()) {
				ArrayUtils.accumulate(group.getUnitAmounts(), units);
			}
		}
		
		return units;
	}
	
	public SparseIntArray collectNonTypeTwoUnits() {
		final SparseIntArray units = new SparseIntArray();
	
		for (final HabitatUnitGroup group : groups) {
			if (2 != group.getBattleType()) {
				ArrayUtils.accumulate(group.getUnitAmounts(), units);
			}
		}
		
		return units;
	}

	/**
	 * Sums battle type 1 groups stationed at the given habitat.
	 */
	public SparseIntArray collectHomeUnits(int habitatId) {
		final SparseIntArray units = new SparseIntArray(); 
		
		for (final HabitatUnitGroup group : groups) {
			if ((group.getTargetHabitat().getId2() == habitatId) && 1 == group.getBattleType()) {
				ArrayUtils.accumulate(group.getUnitAmounts(), units);
			}
		}
	
		return units;
	}

	public SparseIntArray collectAll() {
		final SparseIntArray units = new SparseIntArray();
	
		for (final HabitatUnitGroup group : groups) {
			ArrayUtils.accumulate(group.getUnitAmounts(), units);
		}
	
		return units;
	}

	
	/**
	 * Reads only the first group with battle type 0; 0 when there is none.
	 */
	public int getAmount(int unitId) {
		final HabitatUnitGroup firstGroup = getFirst();
		return (null != firstGroup) ? firstGroup.getUnitAmounts().get(unitId) : 0;
	}
	
	public int getAmount(Unit unit) {
		return getAmount(unit.primaryKey);
	}
	
	public SparseIntArray getFirstAmounts() {
		HabitatUnitGroup group = getFirst();
		return group != null ? group.getUnitAmounts() : new SparseIntArray(0);
	}
	
	/**
	 * First group with battle type 0 in list order, or null.
	 */
	public HabitatUnitGroup getFirst() {
		HabitatUnitGroup result = null;
		
		for (HabitatUnitGroup group : groups) {
			if (group.getBattleType() == 0) {
				result = group;
				break;
			}
		}
		
		return result;
	}
	
	public boolean contains(Unit unit) {
		return getAmount(unit.primaryKey) > 0;
	}

	/**
	 * True only when that group holds at least one unit id.
	 */
	public boolean hasFirst() {
		HabitatUnitGroup first = getFirst();
		return (first != null) && (first.getUnitAmounts().size() > 0);
	}


	/** Unit id -> count summed over every group of the list; see collectAll. */
	public SparseIntArray getUnitCounts() {
		return collectAll();
	}

	/** Same as getUnitCounts. */
	public SparseIntArray getTotalAmounts() {
		return collectAll();
	}

	/** The count of that unit (first battle-type-0 group); see getAmount. */
	public int getCount(Unit unit) {
		return getAmount(unit);
	}

	/** Whether the list holds any unit group. */
	public boolean hasUnits() {
		return !isEmpty();
	}
}
