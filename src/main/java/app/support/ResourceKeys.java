/*
 * Names the array resource ids of R.array that the code reads. Each value is an id:
 * Resources.getStringArray, getIntArray or obtainTypedArray loads the array's contents.
 */
package app.support;

import com.dorrefen.bk.R;

/**
 * Array resource ids that the code names; each is the array of that name in R.
 */
public abstract class ResourceKeys {
    public static final int LOCALIZED_LANGUAGES = R.array.LOCALIZED_LANGUAGES;
    public static final int amountProductIds = R.array.amountProductIds;
    public static final int arm_icons = R.array.arm_icons;
    /**
     * currentAmounts and previousAmounts are separate arrays, and each is loaded on its own.
     */
    public static final int currentAmounts = R.array.currentAmounts;
    public static final int currentEventDrawables = R.array.currentEventDrawables;
    public static final int currentEventNames = R.array.currentEventNames;
    public static final int previousAmounts = R.array.previousAmounts;
    public static final int priceTierValues = R.array.priceTierValues;
    public static final int primaryThresholds = R.array.primaryThresholds;
    public static final int secondaryThresholds = R.array.secondaryThresholds;
}
