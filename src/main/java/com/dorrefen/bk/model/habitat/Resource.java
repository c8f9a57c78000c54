/*
 * Tracks one habitat resource as a stored amount, a capacity and an hourly production rate, set by
 * init or by server data through update. getAmount and getDisplayedAmount project the current
 * amount from the time elapsed since lastUpdate. getLevel turns that projection into an OK,
 * WARNING or FULL level, which the two icon getters map to color resources. Type 4 is handled
 * apart throughout: its amount reads as capacity minus the stored value, and its level follows a
 * low-amount rule instead of a near-full rule.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.BkServerResource;
import com.dorrefen.common.model.BkDeviceDate;
import app.support.ColorRes;
import time.DurationFormatter;

import java.util.concurrent.TimeUnit;

public class Resource {
    private int type;
    int amount;
    private int capacity;
    private int production;
    /**
     * Time at which the stored amount was valid; the projections in getAmount and
     * getDisplayedAmount measure elapsed hours from it.
     */
    private BkDeviceDate lastUpdate;

    private Level getLevelFromCapacity() {
        int amount = this.getAmount();
        if (amount >= capacity)
            return Level.FULL;
        // Example: capacity 100 gives WARNING for amounts from 80 up to 99 and FULL at 100 or
        // more.
        if (amount >= capacity * 0.8)
            return Level.WARNING;
        return Level.OK;
    }

    public enum Level {OK, WARNING, FULL}
    
    private Level getLevelFromProduction() {
        int amount = this.getAmount();
        // Here a low amount raises the alert: with capacity 100, 0 or below gives FULL, 1 to 20
        // gives WARNING and 21 upward gives OK.
        if (amount < 1)
            return Level.FULL;
        if (amount <= this.getCapacity() * 0.2)
            return Level.WARNING;
        return Level.OK;
    }

    public int getAmount() {
        // Resource type 4 reports the capacity left over by the stored amount
        if(this.type == 4){
            return Math.max(capacity - amount, 0);
        }else {
            if (this.lastUpdate == null) {
                return amount;
            }

            long current = DurationFormatter.currentTimeMillis();
            // Elapsed time in fractional hours; for example, 30 minutes gives 0.5.
            double hours = (current - this.lastUpdate.getTime()) / (double) TimeUnit.HOURS.toMillis(1);

            // Example: production 100 per hour, stored 50 and 1.5 hours elapsed give 150 + 50 =
            // 200; the cast truncates the produced part toward zero.
            int newAmount = (int) (this.production * hours) + this.amount;

            if (capacity <= newAmount) {
                return amount;
            }
            return newAmount;
        }
    }

    public int getDisplayedAmount(){
        if(this.type == 4){
           // Unlike getAmount, a type 4 resource can show a negative value when the
           // featureNegativeSubjectCount default value is enabled.
           if(GameSession2.getInstance().getDefaultValues().featureNegativeSubjectCount){
               return this.capacity - amount;
           } else {
               return Math.max(capacity - amount, 0);
           }
        } else {
            // Starting from zero hours makes a null lastUpdate yield the stored amount, which
            // matches getAmount.
            double hours = 0d;
            if (this.lastUpdate != null) {
                long current = DurationFormatter.currentTimeMillis();
                hours = ( current - this.lastUpdate.getTime()) / (double)TimeUnit.HOURS.toMillis(1);
            }
            int newAmount = (int)(this.production * hours) + this.amount;
            if (this.capacity <= newAmount) {
                newAmount = this.amount;
            }

            return newAmount;
        }
    }

    public Resource init(int type, int amount, int capacity, int production) {
        this.type = type;
        this.amount = amount;
        this.capacity = capacity;
        this.production = production;
        // Stamping the current time makes the first projection start from zero elapsed hours.
        this.lastUpdate = BkDeviceDate.now();
        return this;
    }

    /**
     * Differs from getLevelIconCompact only in the OK case; FULL and WARNING map to the same
     * colors in both.
     */
    public int getLevelIcon() {

        int collorRes;
        switch (this.getLevel()) {
            case FULL:
                collorRes = ColorRes.resource_full;
                break;
            case WARNING:
                collorRes = ColorRes.resource_warning;
                break;
            default:
                collorRes = ColorRes.resource_ok;
                break;
        }

        return collorRes;
    }

    public int getLevelIconCompact() {
        int collorRes;
        switch (getLevel()) {
            case FULL:
                collorRes = ColorRes.resource_full;
                break;
            case WARNING:
                collorRes = ColorRes.resource_warning;
                break;
            default:
                collorRes = ColorRes.resource_ok_compact;
                break;
        }

        return collorRes;
    }

    public void update(BkServerResource serverResource) {
        // A field of -1 in the server data leaves the local value unchanged, while lastUpdate and
        // type are replaced on every call.
        if (serverResource.amount != -1) {
            this.amount = serverResource.amount;
        }
        if (serverResource.generateAmount != -1) {
            this.production = serverResource.generateAmount;
        }
        this.lastUpdate = serverResource.lastUpdate;
        this.type = serverResource.resourceId;
        if (serverResource.storeAmount != -1) {
            this.capacity = serverResource.storeAmount;
        }
    }

    /**
     * Works on the stored amount rather than the projected one, and goes negative if the stored
     * amount exceeds capacity.
     */
    public int getFreeCapacity() {
        return this.capacity - this.amount;
    }

    public int getProduction() {
        return this.production;
    }

    public BkDeviceDate getLastUpdate() {
        return this.lastUpdate;
    }

    public int getType() {
        return this.type;
    }

    public int getStoredAmount() {
        return this.amount;
    }

    /** How much of the resource the habitat can store; see getCapacity. */
    public int getStorageLimit() {
        return getCapacity();
    }

    public int getCapacity() {
        return this.capacity;
    }

    /**
     * Type 4 warns when its amount runs low; every other type warns when it nears capacity.
     */
    public Level getLevel() {
        return this.getType() == 4 ? getLevelFromProduction() : getLevelFromCapacity();
    }

    @Override
    public String toString() {
        return type + " (" + amount + ")";
    }
}
