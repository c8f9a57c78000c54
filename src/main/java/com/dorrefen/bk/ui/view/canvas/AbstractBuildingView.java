package com.dorrefen.bk.ui.view.canvas;

import galvodex.Extract;

/**
 * Base class for views representing a component of a building in the canvas.
 */
public abstract class AbstractBuildingView {

    /** Relative x coordinate. */
    @Extract
    public int x;

    /** Relative y coordinate. */
    @Extract
    public int y;

    /** Width of the view. */
    @Extract
    public int width;

    /** Height of the view. */
    @Extract
    public int height;

    /** Z-position for rendering. */
    @Extract
    public int zPosition;
}
