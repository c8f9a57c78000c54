/*
 * Empty abstract base class for habitat features; it declares no members.
 */
package com.dorrefen.bk.model.habitat;

public abstract class AbstractHabitatFeature {

}
