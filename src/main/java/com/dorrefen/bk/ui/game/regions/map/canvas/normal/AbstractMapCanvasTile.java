/*
 * Declares an empty abstract type with no members; any behaviour comes from subclasses.
 */
package com.dorrefen.bk.ui.game.regions.map.canvas.normal;

public abstract class AbstractMapCanvasTile {

}
