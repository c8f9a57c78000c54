/*
 * Declares an empty abstract class with no fields, methods or constructors.
 */
package com.dorrefen.bk.model.habitat;

public abstract class HabitatPlaceholderP0 {
}
