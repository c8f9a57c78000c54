/*
 * Empty abstract base type with no members, adding no state or behavior.
 */
package com.dorrefen.bk.ui.main.playerbuilding;

public abstract class PlayerBuildingBaseSection {
}
