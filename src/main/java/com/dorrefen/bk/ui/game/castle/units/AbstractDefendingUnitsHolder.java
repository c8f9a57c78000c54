/*
 * Empty abstract base class that declares no fields or methods.
 */
package com.dorrefen.bk.ui.game.castle.units;

public abstract class AbstractDefendingUnitsHolder {
}
