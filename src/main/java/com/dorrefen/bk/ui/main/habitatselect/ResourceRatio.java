/*
 * Sums available and total amounts over add calls, then derives ratio text, a percentage and a
 * status color. The reversed field picks the thresholds: when true the color warns as the amount
 * fills up, otherwise as it runs out. selectedIndex is only stored for callers.
 */
package com.dorrefen.bk.ui.main.habitatselect;

import app.support.ColorRes;
import app.support.StringIds;
import com.dorrefen.bk.ext.ResourceManager;
import game.text.TextFormats;

public class ResourceRatio {
    private final boolean reversed;

    /**
     * Stays -1 until setSelectedIndex is called.
     */
    private int selectedIndex = -1;
    private long availableAmount = 0;
    private long totalAmount = 0;

    ResourceRatio(boolean reversed) {
        this.reversed = reversed;
    }

    // Warns from 80% of the total upwards.
    private int getFullStatus() {
        return availableAmount >= totalAmount ? ColorRes.status_critical : (availableAmount >= totalAmount * 0.8f ? ColorRes.status_warning : ColorRes.status_normal);
    }

    // Warns at 20% of the total or below.
    private int getEmptyStatus() {
        return availableAmount <= 0 ? ColorRes.status_critical : (availableAmount <= totalAmount * 0.2f ? ColorRes.status_warning : ColorRes.status_normal);
    }

    /**
     * Amounts only accumulate and are never reset, so an instance holds one running total.
     */
    public void add(int availableAmount, int totalAmount) {
        this.availableAmount += availableAmount;
        this.totalAmount += totalAmount;
    }

    public String getDescription() {
        ResourceManager resourceManager = ResourceManager.getInstance();
        // This local is the RTL flag and shadows the field; e.g. 30 of 50 gives the pair (30, 50),
        // and (50, 30) in RTL.
        boolean reversed = resourceManager.isRtl();
        long left = reversed ? totalAmount : availableAmount;
        long right = reversed ? availableAmount : totalAmount;
        return resourceManager.getStringWithArgs(StringIds.resource_amount_ratio, TextFormats.formatShortNumber(left),
                TextFormats.formatShortNumber(right)
        );
    }

    public int getIconRes() {
        // Uses the field: full-status thresholds when reversed, empty-status thresholds otherwise.
        return ResourceManager.getInstance().getColor(reversed ? getFullStatus() : getEmptyStatus());
    }

    public int getPercentage() {
        // The product is taken in long before dividing, e.g. 45 of 60 gives 4500 / 60 = 75; an
        // available amount above the total gives more than 100.
        return totalAmount == 0 ? 0 : (int) (100 * availableAmount / totalAmount);
    }

    int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
