/*
 * Caches what a database load emits and reloads only when the database's data version for the
 * provider's class changes. observeData compares that version with the cached one, then either
 * calls the ProviderMethod's load or replays the stored value. It stores each successful emission,
 * after which getValue may be called. invalidate resets the cached version so that the next
 * observation with a real version reloads.
 */
package com.dorrefen.bk.model.provider

import com.dorrefen.bk.model.Database
import io.reactivex.Maybe

abstract class ContentProviderRx(private val contentProviderMethod: ProviderMethod, private val cacheFilter: ProviderSession?) {

    companion object {
        private const val ID_INVALID = -2
        private const val ID_NONE = -1
    }

    interface ProviderMethod {
        fun load(database: Database, filter: ProviderSession?): Maybe<*>
        fun getProviderClass(): Class<*>
    }

    private var value: Any? = null
    private var hasValue = false
    private var cachedId = ID_INVALID

    fun getValue() : Any? {
        // Throws until a load started through observeData has emitted a value.
        if(!hasValue) throw IllegalStateException("You should pre-cache data before calling this. Use CacheOptions for this")
        return value
    }

    fun observeData(database: Database): Maybe<*> {
        val newId = database.getDataVersion(contentProviderMethod.getProviderClass())

        // Nothing is stored and the database reports ID_INVALID or ID_NONE, so it loads without
        // recording a version.
        val data: Maybe<*> = if (value == null && (newId == ID_INVALID || newId == ID_NONE)) {
            contentProviderMethod.load(database, cacheFilter)
        } else if (cachedId != newId && newId != ID_NONE) {
            // The version is recorded before loading. For example, with cached 3 and new 4 it
            // loads and keeps 4, and a later call that sees 4 replays the value.
            this.cachedId = newId
            contentProviderMethod.load(database, cacheFilter)
        } else {
            // With the same version it replays the stored value, or completes empty if none was
            // stored.
            value?.let { Maybe.just(it) } ?: Maybe.empty<Any>()
        }

        // Only a success is stored; an empty or failed load leaves value and hasValue as they
        // were.
        return data.doOnSuccess {
            this.value = it
            hasValue = true
        }
    }

    protected fun invalidate() {
        cachedId = ID_NONE
    }

    fun isCacheValid(): Boolean {
        return cacheFilter?.accepts(contentProviderMethod.getProviderClass()) ?: false
    }
}
