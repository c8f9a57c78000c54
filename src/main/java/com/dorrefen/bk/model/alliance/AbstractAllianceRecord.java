/*
 * Declares an empty abstract base class holding no fields or methods.
 */
package com.dorrefen.bk.model.alliance;

public abstract class AbstractAllianceRecord {
}
