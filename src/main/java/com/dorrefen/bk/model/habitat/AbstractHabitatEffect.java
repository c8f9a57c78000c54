/*
 * Empty abstract base class for habitat effects; it declares no members.
 */
package com.dorrefen.bk.model.habitat;

public abstract class AbstractHabitatEffect {

}
