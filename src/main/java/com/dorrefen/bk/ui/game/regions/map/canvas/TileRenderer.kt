package com.dorrefen.bk.ui.game.regions.map.canvas

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import com.dorrefen.regionmap.RegionMapDataParser
import com.dorrefen.regionmap.RegionMapDataParser.Tile

/**
 * Draws the tiles of a region map.
 *
 * Each tile fills a 2 by 2 box whose top-left corner is at the given coordinates.
 */
internal abstract class TileRenderer {

    companion object {

        /**
         * A path which is reused to draw tiles.
         */
        private val path = Path()

        // Paint used to fill the gaps towards neighbouring walls
        private val whitePaint = Paint()

        init {
            whitePaint.color = Color.WHITE
        }

        /**
         * Draw the region border lines of a tile.
         *
         * Where the neighbouring walls continue a border, the gap between them is filled in white.
         * The solid shape of the tile is drawn by [fillTileShape].
         *
         * @param canvas the canvas
         * @param paint the paint
         * @param item the [Tile] being drawn
         * @param x the x-coordinate
         * @param y the y-coordinate
         */
        @JvmStatic
        fun drawEdges(canvas: Canvas, paint: Paint,
                      item: Tile, x: Float, y: Float) {
            val path = this.path
            path.reset()
            paint.reset()

            // isWallSet is called with the neighbour wall bits, a direction bit and a side (1 or
            // -1).
            val parser = RegionMapDataParser

            val neighbourWalls = item.neighbourWalls
            val regionWalls = item.regionWalls
            // Bit 4 is the bottom-right edge; the other bits used are 8 bottom-left, 0x20
            // top-left, 1 top-right, 0x10 left and 2 right.
            if (regionWalls and 4 != 0) {
                // Edge from the centre to the bottom right
                val tileX = x + 1
                val tileY = y + 1
                val endX = x + 2 - 0.5f
                val endY = y + 2
                // Runs once for each side of the edge, direction 1 then -1, filling a
                // one-unit-wide strip in white on that side.
                for (i in 0..1) {
                    val direction = if (i == 0) 1 else -1
                    if (with(parser) { neighbourWalls.isWallSet(4, direction) }) {
                        with(path) {
                            reset()
                            // Plot 4 points of the trapezoid
                            moveTo(tileX, tileY)
                            lineTo(endX, endY)
                            lineTo(endX + direction.toFloat(), endY)
                            lineTo(tileX + direction.toFloat(), tileY)
                            // When the left neighbour wall is also set on this side, the corner
                            // triangle at (x, y+1), (x+1, y+1), (x+1, y+0.5) is added to the same
                            // path.
                            if (with(parser) { neighbourWalls.isWallSet(16, direction) }) {
                                close()
                                // Also fill the corner next to the left edge
                                moveTo(x, tileY)
                                lineTo(tileX, tileY)
                                lineTo(tileX, y + 0.5f)
                                close()
                                canvas.drawPath(this, whitePaint)
                            } else {
                                // Close this trapezoid
                                close()
                                canvas.drawPath(this, whitePaint)
                            }
                        }
                    }
                }
                // The border line is drawn after the white fills so they never cover it.
                with(canvas) {
                    drawLine(tileX, tileY, endX, endY, paint)
                }
            }
            if (regionWalls and 8 != 0) {
                // Edge from the centre to the bottom left
                val tileX = x + 1
                val tileY = y + 1
                val endX = x + 0.5f
                val endY = y + 2
                for (i in 0..1) {
                    val direction = if (i == 0) 1 else -1
                    if (with(parser) { neighbourWalls.isWallSet(8, direction) }) {
                        with(path) {
                            reset()
                            // Plot 4 points of the trapezoid
                            moveTo(tileX, tileY)
                            lineTo(endX, endY)
                            lineTo(endX + direction.toFloat(), endY)
                            lineTo(tileX + direction.toFloat(), tileY)
                            // The corner is added only on the -1 side; on the +1 side a plain
                            // trapezoid is drawn.
                            if (direction == -1
                                    && with(parser) { neighbourWalls.isWallSet(2, direction) }) {
                                close()
                                // Also fill the corner next to the left edge
                                moveTo(x, tileY)
                                lineTo(tileX, tileY)
                                lineTo(tileX, y + 0.5f)
                                close()
                                canvas.drawPath(this, whitePaint)
                            } else {
                                // Close this trapezoid
                                close()
                                canvas.drawPath(this, whitePaint)
                            }
                        }
                    }
                }
                with(canvas) {
                    drawLine(tileX, tileY, endX, endY, paint)
                }
            }
            if (regionWalls and 0x20 != 0) {
                // Edge from the centre to the top left
                val tileX = x + 1
                val tileY = y + 1
                val endX = x + 0.5f
                val endY = y
                for (i in 0..1) {
                    val direction = if (i == 0) 1 else -1
                    // For the upper edges the strip grows opposite to direction, so side 1 extends
                    // to x-1.
                    val sign = if (i == 0) -1 else 1
                    if (with(parser) { neighbourWalls.isWallSet(32, direction) }) {
                        with(path) {
                            reset()
                            // Plot 2 points of the front edge
                            moveTo(tileX, tileY)
                            lineTo(endX, endY)
                            // Plot the 2 points for the side edge extensions
                            lineTo(endX + sign.toFloat(), endY)
                            lineTo(tileX + sign.toFloat(), tileY)
                            if (direction == -1
                                    && with(parser) { neighbourWalls.isWallSet(2, direction) }) {
                                close()
                                // Also fill the area to the right of and below the centre
                                moveTo(tileX + 1, tileY)
                                lineTo(tileX + 1, tileY + 1)
                                lineTo(tileX, tileY + 1)
                                lineTo(x, y)
                                close()
                            } else {
                                // Close this trapezoid
                                close()
                            }
                            canvas.drawPath(this, whitePaint)
                        }
                    }
                }
                with(canvas) {
                    drawLine(tileX, tileY, endX, endY, paint)
                }
            }
            if (regionWalls and 1 != 0) {
                // Edge from the centre to the top right
                val tileX = x + 1
                val tileY = y + 1
                val endX = 2 + x - 0.5f
                val endY = y
                for (i in 0..1) {
                    val direction = if (i == 0) 1 else -1
                    val sign = if (i == 0) -1 else 1
                    if (with(parser) { neighbourWalls.isWallSet(1, direction) }) {
                        with(path) {
                            reset()
                            moveTo(tileX, tileY)
                            lineTo(endX, endY)
                            lineTo(endX + sign.toFloat(), endY)
                            lineTo(tileX + sign.toFloat(), tileY)
                            // When the left wall is also set, the strip is carried on below the
                            // centre, down to y+2.
                            if (with(parser) { neighbourWalls.isWallSet(16, direction) }) {
                                // Extend this trapezoid below the centre
                                lineTo(x + 1 + 0.5f, tileY + 1)
                                lineTo(x + 1, tileY + 1)
                                close()
                            } else {
                                close()
                            }

                            canvas.drawPath(this, whitePaint)
                        }
                    }
                }
                with(canvas) {
                    drawLine(tileX, tileY, endX, endY, paint)
                }
            }
            if (regionWalls and 0x10 != 0) {
                // Edge from the centre to the left
                val tileX = x + 1
                val tileY = y + 1
                for (i in 0..1) {
                    val direction = if (i == 0) 1 else -1
                    if (with(parser) { neighbourWalls.isWallSet(16, direction) }) {
                        with(path) {
                            reset()
                            moveTo(tileX, tileY)
                            // With y=0 and direction 1, the filled strip runs from x to x+1 and y
                            // from 1 to 2.
                            val sideY = direction.toFloat() + tileY
                            lineTo(tileX, sideY)
                            lineTo(x, sideY)
                            lineTo(x, tileY)
                            // Close this rectangle
                            close()
                            canvas.drawPath(this, whitePaint)
                        }
                    }
                }
                with(canvas) {
                    drawLine(tileX, tileY, x, tileY, paint)
                }
            }
            if (regionWalls and 2 != 0) {
                // Edge from the centre to the right
                val tileX = x + 1
                val tileY = y + 1
                val endX = x + 2
                val endY = y + 1
                for (i in 0..1) {
                    val direction = if (i == 0) 1 else -1
                    val sign = if (i == 0) -1 else 1
                    if (with(parser) { neighbourWalls.isWallSet(2, direction) }) {
                        with(path) {
                            reset()
                            moveTo(tileX, tileY)
                            // Uses sign, not direction, so the first pass fills above the centre
                            // line and the second fills below it.
                            lineTo(tileX, tileY + sign.toFloat())
                            lineTo(x + 2, tileY + sign.toFloat())
                            lineTo(x + 2, tileY)
                            // Close this rectangle
                            close()
                            canvas.drawPath(this, whitePaint)
                        }
                    }
                }
                with(canvas) {
                    drawLine(tileX, tileY, endX, endY, paint)
                }
            }
        }

        /**
         * Draw a tile of a given color.
         *
         * @param canvas the canvas
         * @param paint  the paint
         * @param color
         * the color of the whole square
         * @param x the x-coordinate
         * @param y the y-coordinate
         */
        @JvmStatic
        fun drawSquare(canvas: Canvas, paint: Paint,
                       color: Int, x: Float,
                       y: Float) {
            // Alpha is set only when the colour changes; setting the colour resets alpha, so an
            // unchanged colour keeps its earlier alpha of 80.
            if (paint.color != color) {
                paint.color = color
                paint.alpha = 80
            }
            // Each tile covers a 2 by 2 square, so the callers scale the canvas to tile units.
            canvas.drawRect(x, y, x + 2, y + 2, paint)
        }

        /**
         * Draw a tile in the form of a dot.
         *
         * @param canvas the canvas
         * @param paint  the paint
         * @param x the x-coordinate
         * @param y the y-coordinate
         */
        @JvmStatic
        fun drawDot(canvas: Canvas, paint: Paint, x: Float, y: Float) {
            // A radius of 1 centres the dot on (x, y), unlike the square, which has its corner
            // there.
            canvas.drawCircle(x, y, 1f, paint)
        }

        /**
         * Draw a label with a name and an optional subtitle below it.
         *
         * @param canvas   the canvas
         * @param paint    the paint
         * @param name     the name of the label
         * @param subtitle the subtitle (may be null)
         * @param x        the x-coordinate
         * @param y        the y-coordinate of the top
         */
        @JvmStatic
        fun drawLabel(canvas: Canvas, paint: Paint, name: String,
                      subtitle: String?, x: Float, y: Float) {
            // Text is drawn at its baseline, so one text size plus 2 puts the top of the name
            // about 2 units below y.
            canvas.drawText(name, x, y + paint.textSize + 2f, paint)
            if (subtitle != null) {
                canvas.drawText(subtitle, x, y + 2 * paint.textSize + 2f, paint)
            }
        }

        /**
         * Draw only the region border lines of a tile, without filling any gaps.
         *
         * @param canvas the canvas
         * @param paint the paint
         * @param item the [Tile] to be drawn
         * @param x the x-coordinate
         * @param y the y-coordinate
         */
        @JvmStatic
        fun drawEdgeLines(canvas: Canvas, paint: Paint, item: Tile,
                          x: Float, y: Float) {
            // Resetting drops any colour or stroke the caller set, so lines always use the default
            // paint.
            paint.reset()

            val regionWalls = item.regionWalls
            if (regionWalls and 4 != 0) {
                // Edge from the centre to the bottom right
                val tileX = x + 1
                val tileY = y + 1
                val endX = x + 2 - 0.5f
                val endY = y + 2
                with(canvas) {
                    drawLine(tileX, tileY, endX.toFloat(), endY.toFloat(), paint)
                }
            }
            if (regionWalls and 8 != 0) {
                // Edge from the centre to the bottom left
                val tileX = x + 1
                val tileY = y + 1
                val endX = x + 0.5f
                val endY = y + 2
                with(canvas) {
                    drawLine(tileX, tileY, endX.toFloat(), endY.toFloat(), paint)
                }
            }
            if (regionWalls and 0x20 != 0) {
                // Edge from the centre to the top left
                val tileX = x + 1
                val tileY = y + 1
                val endX = x + 0.5f
                val endY = y
                with(canvas) {
                    drawLine(tileX, tileY, endX.toFloat(), endY.toFloat(), paint)
                }
            }
            if (regionWalls and 1 != 0) {
                // Edge from the centre to the top right
                val tileX = x + 1
                val tileY = y + 1
                val endX = 2 + x - 0.5f
                val endY = y
                with(canvas) {
                    drawLine(tileX, tileY, endX.toFloat(), endY.toFloat(), paint)
                }
            }
            if (regionWalls and 0x10 != 0) {
                // Edge from the centre to the left
                val tileX = x + 1
                val tileY = y + 1
                val endX = x
                val endY = y + 1
                with(canvas) {
                    drawLine(tileX, tileY, endX.toFloat(), endY.toFloat(), paint)
                }
            }
            if (regionWalls and 2 != 0) {
                // Edge from the centre to the right
                val tileX = x + 1
                val tileY = y + 1
                val endX = x + 2
                val endY = y + 1
                with(canvas) {
                    drawLine(tileX, tileY, endX.toFloat(), endY.toFloat(), paint)
                }
            }
        }

        /**
         * Fill the shape of a tile.
         *
         * The corners next to set region walls are cut off.
         *
         * @param canvas the canvas
         * @param paint the paint
         * @param item the [Tile] being drawn
         * @param x the x-coordinate
         * @param y the y-coordinate
         */
        @JvmStatic
        fun fillTileShape(canvas: Canvas, paint: Paint, item: Tile,
                          x: Float, y: Float) {
            // Shares the companion path with drawEdges, so neither method is safe to call from two
            // threads at once.
            val p = path
            path.reset()

            val regionWalls = item.regionWalls

            // Top left corner
            if (regionWalls and 0x20 != 0) {
                if (regionWalls and 0x10 != 0) {
                    p.moveTo(x + 1, y)
                } else {
                    p.moveTo(x, y)
                }
            } else {
                p.moveTo(x, y)
            }

            // Top right corner
            if (regionWalls and 1 != 0) {
                if (regionWalls and 2 != 0) {
                    p.lineTo(x + 1, y)
                    // With top-right and right walls set, the outline passes (x+1, y) and then
                    // (x+1.5, y+1), cutting off that corner.
                    p.lineTo(2 + x - 0.5f, y + 1)
                } else {
                    p.lineTo(2 + x, y)
                }
            } else {
                val right = 2 + x
                p.lineTo(right, y)
                if (regionWalls and 2 != 0) {
                    p.lineTo(right - 0.5f, y + 1)
                }
            }

            // Bottom right corner
            if (regionWalls and 4 != 0) {
                // The bottom-right cut relies on the point (x+1.5, y+1) added above when the right
                // wall is set.
                if (regionWalls and 2 != 0) {
                    p.lineTo(x + 1, 2 + y)
                } else {
                    p.lineTo(x + 2, 2 + y)
                }
            } else {
                p.lineTo(x + 2, 2 + y)
            }

            // Bottom left corner
            if (regionWalls and 8 != 0) {
                if (regionWalls and 0x10 != 0) {
                    p.lineTo(x + 1, 2 + y)
                    // Ends at the left wall's midpoint; close() then returns to the start point,
                    // cutting off the left side.
                    p.lineTo(x + 0.5f, y + 1)
                } else {
                    p.lineTo(x, y + 2)
                }
            } else {
                p.lineTo(x, 2 + y)
                if (regionWalls and 0x10 != 0) {
                    p.lineTo(x + 0.5f, y + 1)
                }
            }

            p.close()
            canvas.drawPath(p, paint)
        }
    }
}
