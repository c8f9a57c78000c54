/*
 * Maps each report kind to its numeric server id and back; the static block fills a SparseArray
 * once at class load, so fromId is a single lookup by id.
 */
package com.dorrefen.bk.model;

import android.util.SparseArray;

public enum Report$Type {
	ATTACK_WARNING(1),
	MISSION_FINISHED(2),
	KNOWLEDGE_RESEARCHED(3),
	TRANSIT_FINISHED(6),
	SPY_FINISHED(7),
	BATTLE_ROUND_FINISHED(8),
	LOST_FOREIGN_DEFENDER(9),
	CONQUEST_FAILED(10),
	CONQUEST(11),
	SPY_CAPTURED(13),
	DELIVERED_RESOURCES(14),
	DELIVERED_DEFENSE(15),
	LOST_CASTLE(16);

	public final int id;
	
	private Report$Type(int id) {
		this.id = id;
	}
	
	private static final SparseArray<Report$Type> typesById = new SparseArray<Report$Type>();
	
	static {
		for (Report$Type type : Report$Type.values()) {
			typesById.put(type.id, type);
		}
	}
	
	/**
	 * Returns null for an id with no constant, such as 4, 5 or 12, because SparseArray.get yields
	 * null for absent keys.
	 */
	public static Report$Type fromId(int id) {
		return typesById.get(id);
	}
}
