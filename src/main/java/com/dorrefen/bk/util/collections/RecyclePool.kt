package com.dorrefen.bk.util.collections

/**
 * Pool of reusable items.
 *
 * Lifecycle is expected to be:
 *
 *  - Call to reset()
 *  - Multiple call to addBundle() to add the required data
 *  - Multiple call to nextItem() to read the items back.
 *
 */
abstract class RecyclePool {
    private var cursor = 0
    private val items = ArrayList<RecyclableItem>()
    private var lastIndex = -1

    fun addBundle(bundle: RecyclableItem) {
        // lastIndex counts the items filled since the last reset. Slots that already exist are
        // rebound in place, and a new item is only created once the list is full.
        lastIndex++
        if (items.size > lastIndex) {
            val item = items[lastIndex]
            rebind(item, bundle)
            // The flag is cleared after rebind so nextItem accepts the reused slot. Items reached
            // through the else branch keep whatever flag createBundle returns.
            item.isRecycled = false
        } else {
            items.add(createBundle(bundle))
        }
    }

    fun reset() {
        lastIndex = -1
        cursor = 0
        // Items are marked recycled but kept, so the next round of addBundle can reuse them
        // without allocating.
        items.forEach {
            it.isRecycled = true
        }
    }

    fun nextItem(): RecyclableItem? {
        // Reading stops at lastIndex, so items left from a larger earlier round are never returned
        // after a smaller one.
        if (cursor <= lastIndex) {
            val item = items[cursor]
            cursor++
            check(!item.isRecycled) { "Item $item is already recycled. Another thread?" }
            return item
        }
        return null
    }

    abstract fun rebind(item: RecyclableItem, bundle: RecyclableItem)
    abstract fun createBundle(bundle: RecyclableItem): RecyclableItem
    abstract fun newBundle(): RecyclableItem

    abstract class RecyclableItem {
        private var recycled = false
        var isRecycled: Boolean
            get() = recycled
            set(value) {
                recycled = value
            }
    }

    // Created on first access via newBundle()
    val poolBundle : RecyclableItem by lazy {
        newBundle()
    }
}
