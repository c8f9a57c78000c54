/*
 * Empty abstract base class for habitat traits; it declares no members.
 */
package com.dorrefen.bk.model.habitat;

public abstract class AbstractHabitatTrait {

}
