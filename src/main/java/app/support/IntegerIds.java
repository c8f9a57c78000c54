package app.support;

import com.dorrefen.bk.R;

/**
 * Integer resource ids that the code names; each is the integer of that name in R.
 */
public abstract class IntegerIds {
    public static final int sparkle_count = R.integer.sparkle_count;
}
