package app.support;

import com.dorrefen.bk.R;

/**
 * Feature switches: each is the bool resource of that name in R.
 */
public abstract class PermissionRes {
    public static final int appFlag = R.bool.appFlag;
    public static final int enable_product_reload = R.bool.enable_product_reload;
    public static final int immediate_tutorial_action = R.bool.immediate_tutorial_action;
    public static final int show_purchase_success = R.bool.show_purchase_success;
    public static final int troopMovementAnimations = R.bool.troopMovementAnimations;
    public static final int troop_movement_animations = R.bool.troop_movement_animations;
}
