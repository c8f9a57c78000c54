/*
 * Empty abstract base class for habitat bonuses; it declares no members.
 */
package com.dorrefen.bk.model.habitat;

public abstract class AbstractHabitatBonus {

}
