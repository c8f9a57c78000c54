/*
 * Lets callers pick the string ids for the next load. loadIds stores them on the method object and
 * invalidates the cached version. load then passes them to the subclass's loadWithIds.
 */
package com.dorrefen.bk.model.provider

import com.dorrefen.bk.model.Database
import io.reactivex.Maybe

class StringIdsContentProvider(private val contentProviderMethod: StringIdsProviderMethod, cacheFilter: ProviderSession?) : ContentProviderRx(contentProviderMethod, cacheFilter) {

    fun loadId(id: String) {
        // Wraps the single id in a one-element list.
        loadIds(listOf(id))
    }

    fun loadIds(idArray: List<String>) {
        contentProviderMethod.setIds(idArray)
        invalidate()
    }

    abstract class StringIdsProviderMethod : ProviderMethod {
        /**
         * Stays null until setIds runs, and is passed to loadWithIds as null.
         */
        private var ids: List<String>? = null

        override fun load(database: Database, filter: ProviderSession?): Maybe<*> {
            return loadWithIds(database, ids, filter)
        }

        fun setIds(idArray: List<String>) {
            this.ids = idArray
        }

        abstract fun loadWithIds(database: Database, ids: List<String>?, filter: ProviderSession?): Maybe<*>
    }
}
