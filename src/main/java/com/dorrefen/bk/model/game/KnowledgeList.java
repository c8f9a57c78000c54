/*
 * Upgradeable list of Knowledge entries with only constructors of its own.
 */
package com.dorrefen.bk.model.game;

public class KnowledgeList extends UpgradeableModelObjectList<Knowledge> {
	public KnowledgeList() {}

	public KnowledgeList(int initialCapacity) {
		super(initialCapacity);
	}

}
