package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.game.KnowledgeList;

import java.util.Iterator;

public class HabitatKnowledgeOrderList extends OrderList<BuildingDefinition> {
	/**
	 * Empty constructor.
	 */
	public HabitatKnowledgeOrderList() {
		super();
	}

	/**
	 * Constructor with given size.
	 */
	public HabitatKnowledgeOrderList(int initialCapacity) {
		super(initialCapacity);
	}

	/**
	 * Returns how many orders are finished.
	 */
	public int countInstalled() {
		// Counts finished orders; unfinished ones add 0.
		int installed = 0;
		Iterator<BuildingDefinition> iterator = iterator();
		while (iterator.hasNext()) {
			BuildingDefinition order = (BuildingDefinition) iterator.next();
			installed += order.isFinished() ? 1 : 0;
		}
		return installed;
	}

	/**
	 * @param knowledgeList the knowledge definitions
	 * @return the sum of effects of all active orders
	 */
	public int sumEffects(KnowledgeList knowledgeList) {
		int sum = 0;
		Iterator<BuildingDefinition> iterator = iterator();
		while (iterator.hasNext()) {
			BuildingDefinition order = (BuildingDefinition) iterator.next();
			// Only active orders contribute; the sum is an int and is not guarded against
			// overflow.
			sum += (order.isActive()) ? order.getEffect(knowledgeList) : 0;
		}
		return sum;
	}

	/**
	 * @param knowledgeList the knowledge definitions
	 * @return the sum of completed effects of all finished orders
	 */
	public int sumCompletedEffects(KnowledgeList knowledgeList) {
		int sum = 0;
		Iterator<BuildingDefinition> iterator = iterator();
		while (iterator.hasNext()) {
			BuildingDefinition order = (BuildingDefinition) iterator.next();
			// Finished orders use their completed effect, which may differ from the active effect
			// summed above.
			sum += (order.isFinished()) ? order.getCompletedEffect(knowledgeList) : 0;
		}
		return sum;
	}
}
