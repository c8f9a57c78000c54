/*
 * Empty abstract base class; it declares no members or behavior.
 */
package com.dorrefen.bk.ui.game.castle.units;

public abstract class UnitsAdapterBase {
}
