/*
 * Abstract class with no members, declaring neither state nor behavior.
 */
package com.dorrefen.bk.ui.game.castle.units;

public abstract class UnitsListenerBase {
}
