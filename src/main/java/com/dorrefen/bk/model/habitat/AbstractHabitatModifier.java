/*
 * Empty abstract base class for habitat modifiers; it declares no members.
 */
package com.dorrefen.bk.model.habitat;

public abstract class AbstractHabitatModifier {

}
