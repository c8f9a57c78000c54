/*
 * Builds fragments by reflection. A stack fragment gets its root class stored as a Serializable
 * argument under the caller's key. createFragment instantiates a class through its no-argument
 * constructor and returns null when the class is null or creation fails.
 */
package com.dorrefen.bk.ui.main;

import android.os.Bundle;

import app.ui.base.FragmentUtils;

import app.log.Logger;

/**
 * Creates fragments for this app.
 */
public abstract class BkFragmentFactory {

    public static GameStackFragment createStackFragment(Class fragmentClass,
                                                          String fragmentKey) {
        Bundle args = new Bundle(1);
        args.putSerializable(fragmentKey, fragmentClass);
        GameStackFragment stackFragment = new GameStackFragment();
        stackFragment.setArguments(args);
        return stackFragment;
    }

    public static FragmentUtils createFragment(Class clazz,
                                                Bundle arguments) {
        FragmentUtils result;

        if (clazz != null) {
            try {
                // Any exception here, including a ClassCastException for a class that is not a
                // FragmentUtils, is reported and turned into a null result.
                result = (FragmentUtils) clazz.newInstance();

                if (arguments != null) {
                    result.setArguments(arguments);
                }
            } catch (Exception e) {
                Logger.tag("BkFragmentFactory").report(e);
                result = null;
            }

        } else {
            result = null;
        }

        return result;
    }

}
