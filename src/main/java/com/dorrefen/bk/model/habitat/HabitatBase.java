/*
 * Declares an empty abstract class; it holds no state and no behaviour.
 */
package com.dorrefen.bk.model.habitat;

public abstract class HabitatBase {
}
