/*
 * Declares an empty abstract base type with no members of its own.
 */
package com.dorrefen.bk.model;

public abstract class BaseEntry {

}
