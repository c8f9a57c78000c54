package com.dorrefen.bk.model.provider

import com.dorrefen.bk.model.Database
import ve.q_2

class ContentProviders<T>(private val source: T) {
    private val contentProviders: MutableList<ContentProviderRx> = arrayListOf()

    fun add(contentProvider: ContentProviderRx) {
        contentProviders.add(contentProvider)
    }

    fun getObservable(database: Database): q_2 {
        // Each provider is observed in turn; providers without a valid cache emit the source
        // directly instead of loading.
        return q_2.J(contentProviders.toList())
                .A { provider ->
                    if (provider.isCacheValid())
                        provider.observeData(database).w()
                    else
                        q_2.I { source }
                }
                .A { q_2.I { source } }
    }
}
