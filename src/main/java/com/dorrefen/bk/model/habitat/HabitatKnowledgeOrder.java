package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.ext.exceptions.UpdateAbleBkServerObjectException;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.BkServerKnowledgeOrder;
import com.dorrefen.bk.model.server.BkServerOrder;
import com.dorrefen.bk.model.server.Knowledge;

/**
 * Research order; the type id is the knowledge id.
 */
public class HabitatKnowledgeOrder extends HabitatOrder {

    private int knowledgeId;

    @Override
    public void updateFromServer(BkServerOrder object) {
        super.updateFromServer(object);
        if (object instanceof BkServerKnowledgeOrder) {
            this.knowledgeId = ((BkServerKnowledgeOrder) object).knowledgeId;
        } else {
            throw new UpdateAbleBkServerObjectException("HabitatKnowledgeOrder", object);
        }
    }

    public boolean isBehindSchedule() {
        boolean isNegative = durationFactor != 0 && durationFactor <= 0.5;
        return isNegative || getRemainingTime() <= getHalfDuration();
    }

    /**
     * Doubles the base cost when the order is not behind schedule.
     */
    int getSpeedupCost() {
        int baseCost = getBuildSpeedupCost();
        // Orders that are not behind schedule cost more to speed up.
        if (!isBehindSchedule()) {
            // Double the cost.
            return baseCost * 2;
        }
        return baseCost;
    }

    /**
     * Returns 0 when the knowledge id is not in the database.
     */
    int getBuildSpeedupCost() {
        AbstractUpgradeableModelObject knowledge = getKnowledge();
        return knowledge != null ? knowledge.buildSpeedupCost : 0;
    }

    @Override
    public boolean isAccelerated() {
        return super.isAccelerated() && getRemainingTime() > getHalfDuration();
    }

    /** Being researched now: time is left, and no more than the order's own duration (it has started). */
    public boolean isActive() {
        long remaining = getRemainingTime();
        return remaining > 0 && remaining <= java.util.concurrent.TimeUnit.SECONDS.toMillis(getDurationInSeconds());
    }

    /** Queued behind another order: more time is left than the order's own duration. */
    public boolean isPending() {
        return getRemainingTime() > java.util.concurrent.TimeUnit.SECONDS.toMillis(getDurationInSeconds());
    }

    @Override
    public int getTypeId() {
        return knowledgeId;
    }

    public Knowledge getKnowledge() {
        return (Knowledge) GameSession2.getInstance().getGameState().knowledge.findById(getTypeId());
    }
}
