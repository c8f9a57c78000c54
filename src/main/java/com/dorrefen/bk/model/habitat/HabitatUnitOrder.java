/*
 * Tracks a unit production order received from the server: unit id, amount and per-unit duration.
 * From these, getUnitDurationMillis scales the per-unit seconds by the duration factor.
 * getCompletedUnits works back from the complete date to count units not yet finished. That count
 * scales getHalfDuration, which isBehindSchedule and isAccelerated both use. getFinishText
 * combines these with the order's position in a list and formats the remaining time.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.ext.exceptions.UpdateAbleBkServerObjectException;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.BkServerOrder;
import com.dorrefen.bk.model.server.BkServerUnitOrder;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.common.model.BkDeviceDate;

import time.DurationFormatter;

import java.util.concurrent.TimeUnit;

public class HabitatUnitOrder extends HabitatOrder {

    private int orderAmount;

    private int unitId;

    @Override
    public void updateFromServer(BkServerOrder object) {
        super.updateFromServer(object);
        // super.updateFromServer has already run, so on a mismatched type the inherited fields are
        // updated before the exception is thrown.
        if (object instanceof BkServerUnitOrder) {
            BkServerUnitOrder unitOrder = (BkServerUnitOrder) object;
            this.orderAmount = unitOrder.orderAmount;
            this.unitId = unitOrder.unitId;
            // durationInSeconds holds the duration of one unit here, which getUnitDurationMillis
            // relies on.
            this.durationInSeconds = unitOrder.durationPerUnitInSeconds;
        } else {
            throw new UpdateAbleBkServerObjectException("UnitOrder", object);
        }
    }

    /**
     * True when the factor is in (0, 0.5], or when the remaining time is at most the half duration
     * scaled by the unfinished unit count.
     */
    public boolean isBehindSchedule() {
        boolean isNegative = durationFactor != 0 && durationFactor <= 0.5;
        return isNegative || getRemainingTime() <= getHalfDuration();
    }

    public String getFinishText(HabitatUnitOrderList completeList) {
        long duration = getUnitDurationMillis();
        long errorMillis = 0;
        HabitatUnitOrder previous = null;
        int completedUnits = getCompletedUnits();

        // Walk the list up to this order; if it is not found, the last order is kept.
        for (HabitatUnitOrder current : (Iterable<HabitatUnitOrder>) (Iterable<?>) completeList) {
            previous = current;
            if (this.equals(current)) {
                break;
            }
        }

        // Only when this order is not in the list, correct by the offset to the last order.
        if (previous != null && !this.equals(previous)) {
            // The offset is this order's complete date minus the span of its unfinished units,
            // minus the last order's complete date.
            long calculationError = getCompleteDate().getTime()
                    - (completedUnits * duration) - previous.getCompleteDate().getTime();
            errorMillis += calculationError;
        }
        BkDeviceDate completeDate = getCompleteDate();
        long adjustedCompleteDate = completeDate.getTime() + errorMillis;
        BkDeviceDate completeDeviceDate = BkDeviceDate.fromMillis(adjustedCompleteDate);
        // Subtracting (count - 1) unit durations leaves the time until the next unit finishes
        // rather than the whole order.
        long timeUntilComplete = completeDeviceDate.remainingMillis() - (completedUnits - 1) * duration;

        return DurationFormatter
                .format(timeUntilComplete);
    }

    /**
     * Returns the ordered amount minus the units whose time has passed. Example: amount 5, 60000
     * ms per unit, complete date 180000 ms from now. The start is 120000 ms ago. The loop
     * decrements once at 60000 and stops at 0, returning 4, because a unit only counts once time
     * strictly passes its end.
     */
    public int getCompletedUnits() {
        // Adjusted amount, cannot exceed positive amount.
        int adjustedAmount = getAmount();
        long amount = adjustedAmount;
        long durationMillis = getUnitDurationMillis();
        long currentMillis = DurationFormatter.now();
        long timePast = currentMillis - (getCompleteDate().getTime() - (amount * durationMillis));
        // Skipped when durationMillis is not positive, since timePast would then never drop.
        while (durationMillis > 0 && timePast > 0) {
            timePast -= durationMillis;
            if (timePast > 0) {
                adjustedAmount--;
            }
        }
        return adjustedAmount;
    }

    private long getUnitDurationMillis() {
        TimeUnit seconds = TimeUnit.SECONDS;
        long millis = seconds.toMillis(getDurationInSeconds());
        // A duration factor of 0 makes the unit duration 0, so getCompletedUnits skips its loop
        // and returns the full amount.
        return Math.round(millis * getDurationFactor());
    }

    @Override
    public boolean isAccelerated() {
        // Stays true only while the remaining time exceeds the scaled half duration, so an
        // accelerated order stops counting as accelerated near its end.
        return super.isAccelerated() && getRemainingTime() > getHalfDuration();
    }

    @Override
    public long getHalfDuration() {
        // The inherited half duration is multiplied by the unfinished unit count, so it shrinks as
        // units finish.
        return super.getHalfDuration() * getCompletedUnits();
    }

    @Override
    public int getTypeId() {
        return unitId;
    }

    public int getAmount() {
        return orderAmount;
    }

    public Unit getUnit() {
        return (Unit) GameSession2.getInstance().getGameState().units.findById(getTypeId());
    }
}
