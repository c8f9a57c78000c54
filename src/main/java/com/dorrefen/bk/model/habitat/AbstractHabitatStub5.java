/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.dorrefen.bk.model.habitat;

public abstract class AbstractHabitatStub5 {
}
