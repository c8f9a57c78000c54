/*
 * Wraps a list of MissionOrder entries with filters and totals over them: an active-only copy, a
 * sum of build speedup costs, a count of fast-build orders and a sum of their speedup costs.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.game.MissionList;

import java.util.Iterator;

public class HabitatMissions extends OrderList<MissionOrder> {
	public HabitatMissions(int size) {
		super(size);
	}

	public HabitatMissions() {
		super();
	}

	/**
	 * Returns a new list and leaves this one unchanged; null and inactive entries are left out,
	 * and order is kept.
	 */
	public HabitatMissions getActiveMissions() {
		HabitatMissions activeMissions = new HabitatMissions();
		Iterator<MissionOrder> iterator = iterator();
		while (iterator.hasNext()) {
			MissionOrder order = (MissionOrder) iterator.next();
			if (order == null || !order.isActive()) {
				continue;
			}
			activeMissions.addOrder(order);
		}
		return activeMissions;
	}

	/**
	 * Returns the sum of mission values.
	 */
	public int sumMissionValues(MissionList missionDefinitions) {
		int buildingSpeedupCost = 0;
		Iterator<MissionOrder> iterator = iterator();
		while (iterator.hasNext()) {
			MissionOrder order = (MissionOrder) iterator.next();
			// Null entries add nothing; every other order adds its build speedup cost whether or
			// not it is active.
			buildingSpeedupCost += (order != null) ? order.getBuildSpeedupCost(missionDefinitions) : 0;
		}
		return buildingSpeedupCost;
	}

	public int countRunning() {
		int running = 0;
		Iterator<MissionOrder> iterator = iterator();
		while (iterator.hasNext()) {
			MissionOrder order = (MissionOrder) iterator.next();
			// Counts non-null orders flagged as fast builds.
			running += (order != null && order.isFastBuild()) ? 1 : 0;
		}
		return running;
	}

	public int sumRunningValues(MissionList missionDefinitions) {
		int value = 0;
		Iterator<MissionOrder> iterator = iterator();
		while (iterator.hasNext()) {
			MissionOrder order = (MissionOrder) iterator.next();
			// Uses getSpeedupCost over fast-build orders only, whereas sumMissionValues uses
			// getBuildSpeedupCost over all orders; fast orders costing 4 and 6 plus a normal one
			// give 10 here, and countRunning gives 2.
			value += (order.isFastBuild()) ? order.getSpeedupCost(missionDefinitions) : 0;
		}
		return value;
	}
}
