/*
 * Empty abstract class with no members, so it cannot be instantiated.
 */
package com.dorrefen.bk.model.habitat;

public abstract class FortressVariantTwo {
}
