/*
 * Empty abstract base class that declares no fields or methods.
 */
package com.dorrefen.bk.ui.main.playerbuilding;

public abstract class BuildingCardBase {
}
