package com.dorrefen.bk.model.habitat;

/**
 * List of HabitatKnowledgeOrder; methods here cast every element to that type.
 */
public class HabitatUpgradeList extends MissionListBase {
    /**
     * Returns the total of all speedup costs in the list.
     */
    public int getTotalSpeedupCost() {
        int total = 0;
        for (HabitatKnowledgeOrder knowledgeOrder : (Iterable<HabitatKnowledgeOrder>) (Iterable<?>) this) {
            total += knowledgeOrder.getSpeedupCost();
        }
        return total;
    }

    public int countBehindSchedule() {
        int total = 0;
        for (HabitatKnowledgeOrder knowledgeOrder : (Iterable<HabitatKnowledgeOrder>) (Iterable<?>) this) {
            if (knowledgeOrder.isBehindSchedule()) {
                total++;
            }
        }
        return total;
    }

    /** Orders that can be finished now (behind schedule); see countBehindSchedule. */
    public int getActiveCount() {
        return countBehindSchedule();
    }

    /** Orders that can't be finished yet: the rest of the list. */
    public int getPendingCount() {
        return size() - countBehindSchedule();
    }

    public HabitatUpgradeList(int capacity) {
        super(capacity);
    }
}
