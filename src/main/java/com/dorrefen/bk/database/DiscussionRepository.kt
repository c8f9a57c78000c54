package com.dorrefen.bk.database

import app.errors.SchedulerProvider
import com.dorrefen.bk.model.Database
import com.dorrefen.bk.model.Discussion
import com.dorrefen.bk.model.provider.ProviderSession
import com.dorrefen.bk.model.server.BkServerDiscussion
import io.reactivex.Observable
import io.reactivex.Maybe
import io.reactivex.Single

/**
 * Discussion/Ally Forum transactions with this repository!
 */
open class DiscussionRepository(private val database: Database, private val schedulerProvider: SchedulerProvider) : DiscussionStore {

    /**
     * Load discussion inflated objects from database by entity id.
     *
     * @param discussionId entity id.
     * @param cacheOptions cache options.
     * @return observable discussion inflated object.
     */
    override fun loadDiscussion(discussionId: String, cacheOptions: ProviderSession?): Observable<*> {
        // Inflates the single stored entry with this id into a Discussion.
        return database.localDatabase.baseDao()
                .findById(discussionId)
                .subscribeOn(schedulerProvider.ioScheduler())
                .toObservable()
                .flatMap {
                    // Discussion.create is itself observable, so flatMap passes on whatever it
                    // emits instead of a nested stream.
                    Discussion.create(database, it, cacheOptions)
                }
                .subscribeOn(schedulerProvider.ioScheduler())
    }

    /**
     * Load the stored discussions with the ids of the given discussions.
     *
     * @param originalDiscussions discussion entries.
     * @return inflated discussions from database.
     */
    override fun saveDiscussions(originalDiscussions: Array<BkServerDiscussion>): Maybe<*> {
        // Ids keep the order of the given array; an empty array yields an empty id list.
        val discussionIds = originalDiscussions.map { it.id }
        return database.localDatabase.baseDao()
                .loadByIds(discussionIds)
                .subscribeOn(schedulerProvider.ioScheduler())
                .flatMap { serverDiscussions ->
                    convertToDiscussion(serverDiscussions).toMaybe()
                }
                .subscribeOn(schedulerProvider.ioScheduler())
    }

    /**
     * Load all discussion entries and deflate them into discussions of memory model.
     *
     * @param cacheOptions cache options.
     * @return inflated collection of loaded discussions.
     */
    override fun loadDiscussions(cacheOptions: ProviderSession?): Maybe<*> {
        return database.localDatabase.baseDao()
                .getAll()
                .subscribeOn(schedulerProvider.ioScheduler())
                .flatMap { serverDiscussions ->
                    convertToDiscussion(serverDiscussions, cacheOptions).toMaybe()
                }
                .subscribeOn(schedulerProvider.ioScheduler())
    }

    /**
     * Load the discussion with the given id from the database.
     *
     * @param id discussion entity id.
     */
    override fun deleteDiscussion(id: String): Maybe<*> {
        // The single id is wrapped in a list so the same multi-id query and conversion as
        // saveDiscussions can be reused.
        return database.localDatabase.baseDao()
                .loadByIds(listOf(id))
                .subscribeOn(schedulerProvider.ioScheduler())
                .flatMap { serverDiscussions ->
                    convertToDiscussion(serverDiscussions).toMaybe()
                }
                .subscribeOn(schedulerProvider.ioScheduler())
    }

    ///***********************************************************************************************
    // PRIVATE
    ///***********************************************************************************************

    /**
     * Convert a list of {@link BkServerDiscussion} into {@link Discussion} objects.
     *
     * @param discussions source list of entities.
     * @return deferred list of discussions.
     */
    private fun convertToDiscussion(discussions: List<BkServerDiscussion>, cacheOptions: ProviderSession? = null): Single<ArrayList<Any>> {
        // flatMap may interleave inner results, so the collected order can differ from the input
        // order when Discussion.create emits asynchronously. An empty list still emits one empty
        // ItemCollector.
        return Observable.fromIterable(discussions)
                .flatMap {
                    Discussion.create(database, it, cacheOptions)
                }
                .collect({ ArrayList<Any>() }, { collector, entry -> collector.add(entry) })
                .subscribeOn(schedulerProvider.ioScheduler())
    }
}
