/*
 * Holds the timing of a server order. updateFromServer copies the complete date, duration factor,
 * duration and id from a BkServerOrder, and the getters derive remaining and half durations from
 * those values, while subclasses supply the type id.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.server.BkServerOrder;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.concurrent.TimeUnit;

public abstract class HabitatOrder {
    protected int durationInSeconds;

    private BkDeviceDate completeDate;
    protected double durationFactor;
    private String orderId;

    /**
     * Returns 0 while no complete date has been received, so an order not yet updated from the
     * server reports no time left.
     */
    public long getRemainingTime() {
        BkDeviceDate d = getCompleteDate();
        return d != null ? d.remainingMillis() : 0L;
    }

    public abstract int getTypeId();

    public void updateFromServer(final BkServerOrder serverOrder)
    {
        this.completeDate = serverOrder.complete;
        this.durationFactor = serverOrder.durationFactor;
        this.durationInSeconds = serverOrder.durationInSeconds;
        this.orderId = serverOrder.id;
    }

    public BkDeviceDate getCompleteDate() {
        return completeDate;
    }

    /**
     * True only for factors strictly above 0.5; a factor of exactly 0.5 returns false.
     */
    public boolean isAccelerated() {
        return durationFactor > .5;
    }

    public double getDurationFactor() {
        return durationFactor;
    }

    public int getDurationInSeconds() {
        return durationInSeconds;
    }

    /**
     * Example: 90 seconds becomes 90000 ms and halves to 45000; whole seconds always give a
     * multiple of 1000 ms, so the integer division never drops a remainder.
     */
    protected long getHalfDuration() {
        final long durationInMillis = TimeUnit.SECONDS.toMillis(getDurationInSeconds());
        return (durationInMillis / 2);
    }

    public String getOrderId() {
        return orderId;
    }
}
