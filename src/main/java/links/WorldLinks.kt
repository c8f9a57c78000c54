package links

/**
 * Places of the world that a link can point at.
 */
class WorldLinks private constructor() {

    /** A map position (x, y) that a region link opens. */
    class Selection(private val x: Int, private val y: Int) {
        fun firstId(): Int = x

        fun secondId(): Int = y
    }
}
