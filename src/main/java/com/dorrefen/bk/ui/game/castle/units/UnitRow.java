/*
 * Empty abstract base type for unit rows.
 */
package com.dorrefen.bk.ui.game.castle.units;

public abstract class UnitRow {}
