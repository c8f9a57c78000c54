package com.dorrefen.bk.database

import app.errors.SchedulerProvider
import com.dorrefen.bk.model.Database
import com.dorrefen.bk.model.alliance.AllianceForumThread
import com.dorrefen.bk.model.provider.ProviderSession
import com.dorrefen.bk.model.server.BkServerForumThread
import io.reactivex.Observable
import io.reactivex.Maybe
import io.reactivex.Single

/**
 * This component handles data transactions between ground model layer and database layer.
 */
open class ForumThreadRepository(val database: Database, private val schedulerProvider: SchedulerProvider) : PlayerStore {

    /**
     * Load forum thread with thread id specified.
     *
     * @param forumThreadId forum thread id.
     */
    override fun loadByKey(forumThreadId: String, cacheOptions: ProviderSession?): Observable<*> {
        // observeOn moves the following flatMap, and so the AllianceForumThread loading, onto the
        // io scheduler.
        return database.localDatabase.playerDao()
                .findById(forumThreadId)
                .subscribeOn(schedulerProvider.ioScheduler())
                .observeOn(schedulerProvider.ioScheduler())
                .toObservable()
                .flatMap {
                    AllianceForumThread.load(database, it, cacheOptions)
                }
    }

    /**
     * Load all forum thread entries and deflate then into AllianceForumThread.
     *
     * @param cacheOptions cache options.
     * @return inflated AllianceForumThread.
     */
    override fun loadAll(cacheOptions: ProviderSession?): Maybe<*> {
        // Same scheduling as loadByKey: the query is subscribed on the io scheduler (Room refuses the main thread) and
        // conversion runs on io.
        return database.localDatabase.playerDao()
                .getAll()
                .subscribeOn(schedulerProvider.ioScheduler())
                .observeOn(schedulerProvider.ioScheduler())
                .flatMap {
                    convertToForumThread(it, cacheOptions).toMaybe()
                }
    }

    /**
     * Load the forum entries for the given id and deflate them into
     * AllianceForumThread objects.
     *
     * @param modelId id passed to the forum thread query.
     * @return inflated AllianceForumThread objects.
     */
    override fun loadById(modelId: Int): Maybe<*> {
        // modelId is passed to getLatest, and every row it returns is converted; no cache options
        // are used.
        return database.localDatabase.playerDao()
                .getLatest(modelId)
                .subscribeOn(schedulerProvider.ioScheduler())
                .observeOn(schedulerProvider.ioScheduler())
                .flatMap {
                    convertToForumThread(it).toMaybe()
                }
    }

    // **********************************************************************************************
    // PRIVATE
    // **********************************************************************************************

    /**
     * Convert a list of {@link BkServerForumThread} into {@link AllianceForumThread} objects.
     *
     * @param forumThreads source list of entities.
     * @return deferred list of forum threads.
     */
    private fun convertToForumThread(forumThreads: List<BkServerForumThread>, cacheOptions: ProviderSession? = null): Single<ArrayList<Any>> {
        // Every thread is loaded through AllianceForumThread.load and gathered into one
        // ItemCollector. As with flatMap elsewhere, the collected order may differ from the input
        // order. An empty input list emits an empty collector.
        return Observable.fromIterable(forumThreads)
                .flatMap {
                    AllianceForumThread.load(database, it, cacheOptions)
                }
                .collect( { ArrayList<Any>() }, { collector, element -> collector.add(element) })
                .subscribeOn(schedulerProvider.ioScheduler())
    }
}
