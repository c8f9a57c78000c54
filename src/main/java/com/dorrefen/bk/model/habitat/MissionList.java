/*
 * Adds sums, counts and a filter to MissionListBase. Each method iterates this list as
 * MissionRecord through an unchecked double cast, so an element of another type raises
 * ClassCastException inside the loop. Mission data comes from each record's lookup in the game
 * state.
 */
package com.dorrefen.bk.model.habitat;

import android.util.SparseIntArray;

import com.dorrefen.bk.model.server.Mission;
import com.dorrefen.bk.util.collections.ArrayUtils;

public class MissionList extends MissionListBase {

	public MissionList(int capacity) {
		super(capacity);
	}
	
	public MissionList()
	{
	}

	/**
	 * Only records whose isComplete returns true add their speedup cost.
	 */
	public int sumFinishedSpeedupCost() {
		int sum = 0;

		for (MissionRecord mission : (Iterable<MissionRecord>) (Iterable<?>) this) {
			if (mission.isComplete()) {
				sum += mission.getSpeedupCost();
			}
		}
		return sum;
	}

	/** The running record of the mission with that id, or null; see findById. */
	public HabitatOrder findByKey(int missionId) {
		return findById(missionId);
	}

	/**
	 * Null entries are skipped.
	 */
	public int countFinished() {
		int count = 0;
		for (final MissionRecord mission : (Iterable<MissionRecord>) (Iterable<?>) this) {
			if (mission != null) {
				if (mission.isComplete()) {
					++count;
				}
			}
		}
		return count;
	}

	/**
	 * A record whose mission is missing from the game data, or whose mission has no
	 * resourceConsumption, adds nothing.
	 */
	public SparseIntArray sumResourceConsumption() {
		final SparseIntArray consumedResources = new SparseIntArray();

		for (final MissionRecord mission : (Iterable<MissionRecord>) (Iterable<?>) this) {
			final Mission missionType = mission.getMission();
			if (missionType != null) {
				if (missionType.resourceConsumption != null) {
					ArrayUtils.accumulate(missionType.resourceConsumption, consumedResources);
				}
			}
		}

		return consumedResources;
	}

	/**
	 * Works like sumResourceConsumption, but over unitConsumption.
	 */
	public SparseIntArray sumUnitConsumption() {
		final SparseIntArray consumedUnits = new SparseIntArray();

		for (final MissionRecord mission : (Iterable<MissionRecord>) (Iterable<?>) this) {
			final Mission missionType = mission.getMission();
			if (missionType != null) {
				if (missionType.unitConsumption != null) {
					ArrayUtils.accumulate(missionType.unitConsumption, consumedUnits);
				}
			}
		}

		return consumedUnits;
	}

	/**
	 * Returns a new list of the non-null records whose isAccelerated returns true, in iteration
	 * order.
	 */
	public MissionList filterActive() {
		final MissionList activeBuildings = new MissionList();
		for (final MissionRecord mission : (Iterable<MissionRecord>) (Iterable<?>) this) {
			if (mission != null) {
				if (mission.isAccelerated()) {
					activeBuildings.add(mission);
				}
			}
		}
		return activeBuildings;
	}
	
	/**
	 * Sums over complete and incomplete records alike; a record whose mission is missing adds 0.
	 */
	public int sumSpeedupCost()
	{
		int sum = 0;
		for (final MissionRecord mission : (Iterable<MissionRecord>) (Iterable<?>) this) {
			if(mission != null)
				sum += mission.getBuildSpeedupCost();
		}
		return sum;
	}
}
