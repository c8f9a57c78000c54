package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class BuildingList extends MissionListBase {
	/**
	 * @return the order in this list whose type id directly follows the type id of the given order, or null if there is none.
	 */
	private UpgradableBuildingOrder findNextLevel(UpgradableBuildingOrder order) {
		// The next link is the order whose type id is exactly one higher; the first such order in
		// iteration order wins, so a duplicate type id hides the later ones.
		int searchedTypeId = order.getTypeId() + 1;
		for (UpgradableBuildingOrder currentOrder : (Iterable<UpgradableBuildingOrder>) (Iterable<?>) this) {
			if (currentOrder.getTypeId() == searchedTypeId) {
				return currentOrder; 
			}
		}
		return null;
	}
	
	/**
	 * Orders are matched on their building; the result is a new
	 * list and this one is not changed.
	 */
	public BuildingList filterByBuildingType(AbstractUpgradableBuildingModelObject building) {
		BuildingList result = new BuildingList();
		for (UpgradableBuildingOrder buildingOrder : (Iterable<UpgradableBuildingOrder>) (Iterable<?>) this) {
			if (building.equals(buildingOrder.getBuilding())) {
				result.add(buildingOrder);
			}
		}
		return result;
	}
	
	/**
	 * Sums the chain depths starting at the first order of each distinct level in this list.
	 * @return the summed chain depths.
	 */
	public int countUpgradeChains() {
		// Holds levels already counted, so each distinct level starts a chain only once, from its
		// first order in iteration order.
		Set<Integer> usedOrders = new HashSet<Integer>();
		int result = 0;
		for (UpgradableBuildingOrder order : (Iterable<UpgradableBuildingOrder>) (Iterable<?>) this) {
			if (!usedOrders.contains(order.getLevel())) {
				usedOrders.add(order.getLevel());
				// Chains that start at different levels can overlap, so one order may be counted
				// more than once in the sum.
				result += getChainDepth(order);
			}
		}
		return result;
	}
	
	
	/**
	 * Returns the chain length from this given building order
	 * beginning with this one, following orders with the next type id.
	 * Returns 0 if the order is null, cannot be upgraded within this list
	 * or has no building.
	 */
	int getChainDepth(UpgradableBuildingOrder order) {
		// Recursion ends when no next order is found, or the order cannot be upgraded against this
		// list.
		if (order == null || !order.canBeUpgraded(this)) {
			return 0;
		} else if (order.getBuilding() == null) {
			return 0;
		} else {
			// Each step adds one. For example, type ids 5, 6, 7 that all pass the checks give 3.
			// Every order in a long chain uses one stack frame.
			return getChainDepth(findNextLevel(order)) + 1;
		}
	}
	
	public BuildingList() {
		super();
	}
	
	public BuildingList(int capacity) {
		super(capacity);
	}

	/** Orders of the queue that run now: the first one (the queue builds one order at a time). */
	public int getRunningCount() {
		return size() > 0 ? 1 : 0;
	}

	/** Orders that wait behind the running one. */
	public int getPendingCount() {
		return Math.max(size() - 1, 0);
	}
}
