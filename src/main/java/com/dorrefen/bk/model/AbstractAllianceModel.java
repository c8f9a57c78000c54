/*
 * Declares an empty abstract class with no fields or methods of its own.
 */
package com.dorrefen.bk.model;

public abstract class AbstractAllianceModel {
}
