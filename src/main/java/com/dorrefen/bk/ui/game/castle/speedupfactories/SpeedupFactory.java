/*
 * Describes a target that can be sped up: its name, whether it can be sped up, is instant or is
 * free, its level range, the speedup calls, dialog text, and listeners for finishing and
 * cancelling. Four methods have defaults that forward to SpeedupFactoryDefaults.
 */
package com.dorrefen.bk.ui.game.castle.speedupfactories;

import app.callback2.Action;
import app.callback2.ResultCallback;

import dialog.DialogArgs;

public interface SpeedupFactory {
    String getName();

    boolean canSpeedUp();

    default boolean isRunning() {
        return SpeedupFactoryDefaults.isDefaultEnabled(this);
    }

    boolean isInstant();

    boolean isFree();

    void speedUp(int minutes, int credits, final Action action);

    DialogArgs getPremiumTitle();

    void setState(UpgradeState state);

    default Action getUpgradeListener() {
        return SpeedupFactoryDefaults.getDefaultListener(this);
    }

    ResultCallback getFinishListener();

    ResultCallback getCancelListener();

    default int getLevel() {
        return SpeedupFactoryDefaults.getDefaultLevel(this);
    }

    int getMinLevel();

    int getMaxLevel();

    /**
     * The default target level comes from getDefaultDuration, which returns -1 just as
     * getDefaultLevel does.
     */
    default int getTargetLevel() {
        return SpeedupFactoryDefaults.getDefaultDuration(this);
    }

    void startSpeedup(int resourceId, int resourceCount, Action successAction,
                      Action callback2);

    SpeedupCallback getSpeedupCallbacks();

    /**
     * Fixed defaults for the interface's default methods: running is true, the upgrade listener is
     * null, and level and target level are -1. None of them reads the factory passed in.
     */
    abstract class SpeedupFactoryDefaults {
        public static Action getDefaultListener(SpeedupFactory factory) {
            return null;
        }

        public static boolean isDefaultEnabled(SpeedupFactory factory) {
            return true;
        }

        public static int getDefaultLevel(SpeedupFactory factory) {
            return -1;
        }

        public static int getDefaultDuration(SpeedupFactory factory) {
            return -1;
        }

    }
}
