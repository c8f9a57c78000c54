/*
 * Declares an abstract class with no fields, methods or constructors.
 */
package com.dorrefen.bk.model;

public abstract class EmptyModelBase {
}
