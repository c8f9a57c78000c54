/*
 * Lets callers pick the integer ids for the next load. loadIds stores them on the method object
 * and invalidates the cached version. load then passes them to the subclass's loadWithIds.
 */
package com.dorrefen.bk.model.provider

import com.dorrefen.bk.model.Database
import io.reactivex.Maybe

class IntIdsContentProvider(private val mContentProviderMethod: IntIdsProviderMethod, cacheFilter: ProviderSession?) : ContentProviderRx(mContentProviderMethod, cacheFilter) {

    fun loadId(id: Int) {
        // Wraps the single id in a one-element array.
        loadIds(intArrayOf(id))
    }

    fun loadIds(idArray: IntArray) {
        mContentProviderMethod.setIds(idArray)
        invalidate()
    }

    abstract class IntIdsProviderMethod : ProviderMethod {
        /**
         * Stays null until setIds runs, and is passed to loadWithIds as null.
         */
        private var ids: IntArray? = null

        override fun load(database: Database, filter: ProviderSession?): Maybe<*> {
            return loadWithIds(database, ids, filter)
        }

        fun setIds(idArray: IntArray) {
            this.ids = idArray
        }

        abstract fun loadWithIds(database: Database, ids: IntArray?, filter: ProviderSession?): Maybe<*>
    }
}
