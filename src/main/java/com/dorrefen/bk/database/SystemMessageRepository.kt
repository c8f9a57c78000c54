/*
 * Reads system messages from the local database's report DAO and turns each stored server message
 * into SystemMessageItem values, gathered into a SystemMessageList. Every DAO query is subscribed
 * on the workerWidget scheduler and observed on secondWidget. Conversion also subscribes on
 * secondWidget, so reading and converting stay on separate schedulers.
 */
package com.dorrefen.bk.database

import app.errors.SchedulerProvider
import com.dorrefen.bk.model.BaseDiscussion
import com.dorrefen.bk.model.Database
import com.dorrefen.bk.model.SystemMessageItem
import com.dorrefen.bk.model.SystemMessageList
import com.dorrefen.bk.model.provider.ProviderSession
import com.dorrefen.bk.model.server.BkServerSystemMessage
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

class SystemMessageRepository(
    private val database: Database,
    private val schedulerProvider: SchedulerProvider
) : AllianceStore {

    /**
     * flatMap lets createItem emit any number of items per message. collect starts from a fresh
     * SystemMessageList, so an empty input gives an empty list rather than no result.
     */
    private fun convertMessages(list: List<BkServerSystemMessage>): Single<SystemMessageList> =
        Observable.fromIterable<BkServerSystemMessage>(list)
            .flatMap { BkServerSystemMessage -> SystemMessageItem.createItem(BkServerSystemMessage) }
            .collect({ SystemMessageList() }, SystemMessageList::add)
            .subscribeOn(schedulerProvider.secondWidget)

    /**
     * Converts the one row found by id; the session argument is not used.
     */
    override fun loadByKey(messageId: String, session: ProviderSession?): Observable<BaseDiscussion> =
        database.localDatabase.reportDao().findById(messageId)
            .subscribeOn(schedulerProvider.workerWidget)
            .observeOn(schedulerProvider.secondWidget)
            .toObservable().flatMap { BkServerSystemMessage -> SystemMessageItem.createItem(BkServerSystemMessage) }

    /**
     * If getAll completes without a value, the flatMap never runs and the Maybe completes empty.
     */
    override fun loadAll(session: ProviderSession?): Maybe<SystemMessageList> =
        database.localDatabase.reportDao().getAll()
            .subscribeOn(schedulerProvider.workerWidget)
            .observeOn(schedulerProvider.secondWidget)
            .flatMap { serverSysMessages -> convertMessages(serverSysMessages).toMaybe() }


    /**
     * getLatest receives the id; conversion then works as in loadAll.
     */
    override fun loadById(id: Int): Maybe<SystemMessageList> =
        database.localDatabase.reportDao().getLatest(id)
            .subscribeOn(schedulerProvider.workerWidget)
            .observeOn(schedulerProvider.secondWidget)
            .flatMap { serverSysMessages -> convertMessages(serverSysMessages).toMaybe() }

}
