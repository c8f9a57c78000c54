/*
 * Pools reusable legend entries, each a hero id with an x and y position, on top of RecyclePool.
 * obtainItem fills the pool's shared poolBundle and passes it to addBundle. The overrides
 * createBundle and rebind move a bundle's values into a new PoolItem or into an existing one
 * through copy and copyInto.
 */
package com.dorrefen.bk.ui.game.regions.map.canvas

import com.dorrefen.bk.util.collections.RecyclePool
import com.dorrefen.bk.util.collections.RecyclePool.RecyclableItem

/**
 * A pool of reusable [PoolItem]s.
 */
internal class LegendItemPool : RecyclePool() {

    /**
     * Mutable holder whose equality and hash depend on all three fields, so changing a field while
     * it sits in a hashed collection changes its hash.
     */
    class PoolItem
        : RecyclableItem {
        private var heroId = 0
        private var x = 0f
        private var y = 0

        constructor(heroId: Int, x: Float, y: Int) {
            this.heroId = heroId
            this.x = x
            this.y = y
        }

        fun getHeroId(): Int {
            return this.heroId
        }

        fun setHeroId(heroId: Int) {
            this.heroId = heroId
        }

        fun getX(): Float {
            return this.x
        }

        fun setX(x: Float) {
            this.x = x
        }

        fun getY(): Int {
            return this.y
        }

        fun setY(y: Int) {
            this.y = y
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PoolItem) return false

            val poolItem = other as PoolItem?

            if (heroId != poolItem!!.heroId) return false
            // Float compareTo treats NaN as equal to NaN and 0f as different from -0f, which
            // matches floatToIntBits in hashCode.
            return if (x.compareTo(poolItem.x) != 0) false else y == poolItem.y

        }

        override fun hashCode(): Int {
            var result = heroId
            // Example: heroId 2, x 0f (bits 0), y 5 gives 31 * (31 * 2 + 0) + 5 = 1927.
            result = 31 * result + java.lang.Float.floatToIntBits(x)
            result = 31 * result + y
            return result
        }

        override fun toString(): String {
            return "Item(heroId=$heroId, x=$x, y=$y)"
        }
    }

    /**
     * Casts poolBundle to PoolItem before each write, so it must be a PoolItem; all three fields
     * are set before addBundle receives it.
     */
    fun obtainItem(heroId: Int, x: Float, y: Int) {
        (poolBundle as PoolItem).setHeroId(heroId)
        (poolBundle as PoolItem).setX(x)
        (poolBundle as PoolItem).setY(y)
        addBundle(poolBundle)
    }

    override fun createBundle(item: RecyclableItem): RecyclableItem {
        // Returns a new instance rather than the bundle passed in.
        return copy(item as PoolItem)
    }

    override fun newBundle(): PoolItem {
        return PoolItem(Integer.MAX_VALUE, java.lang.Float.MAX_VALUE, Integer.MAX_VALUE)
    }

    override fun rebind(item: RecyclableItem, bundle: RecyclableItem) {
        copyInto(item as PoolItem, bundle as PoolItem)
    }

    /**
     * Copies the values of [bundle] into [item].
     * @param item The object into which the `bundle` values are copied.
     */
    fun copyInto(item: PoolItem, bundle: PoolItem) {
        item.setHeroId(bundle.getHeroId())
        item.setX(bundle.getX())
        item.setY(bundle.getY())
    }

    /**
     * Creates a copy of a [PoolItem].
     * @param bundle the item which will be copied.
     * @return a new instance of [PoolItem] with the contents of `bundle`
     */
    fun copy(bundle: PoolItem): PoolItem {
        return PoolItem(bundle.getHeroId(), bundle.getX(), bundle.getY())
    }
}
