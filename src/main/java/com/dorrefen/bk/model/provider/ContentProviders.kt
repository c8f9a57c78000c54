/*
 * Observes every registered provider whose cache filter accepts its class and uses the source for
 * the rest. It then maps each emission to the source.
 */
package com.dorrefen.bk.model.provider

import com.dorrefen.bk.model.Database
import io.reactivex.Observable

class ContentProviders<T>(private val source: T) {
    private val contentProviders: MutableList<ContentProviderRx> = arrayListOf()

    fun add(contentProvider: ContentProviderRx) {
        contentProviders.add(contentProvider)
    }

    fun getObservable(database: Database): Observable<*> {
        // The list is copied at call time, so providers added later are left out.
        return Observable.fromIterable(contentProviders.toList())
                .flatMap { provider ->
                    if (provider.isCacheValid())
                        // A load that completes empty emits nothing, so this provider yields no
                        // source.
                        provider.observeData(database).toObservable()
                    else
                        Observable.fromCallable { source }
                }
                .flatMap { Observable.fromCallable { source } }
    }
}
