/*
 * Room database that exposes eight DAOs, with accessor names that differ from the DAO types they
 * return. getInstance creates the database file "lk_main". clearAllData empties the database by
 * calling a clear, refresh or reset method on each of the eight DAOs in turn.
 */
package com.dorrefen.bk.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import dao.AllianceDao
import app.dao.DiscussionDao
import app.dao.DiscussionDao2
import app.dao.ForumThreadDao
import app.dao.ForumThreadEntryDao
import app.dao.PlayerBuildingDao
import app.dao.PlayerSubscriptionDao
import dao.SystemMessageQueries

abstract class BkLocalDatabase : RoomDatabase() {

    abstract fun chatDao() : PlayerBuildingDao
    abstract fun discussionDao() : DiscussionDao2
    abstract fun reportDao() : SystemMessageQueries
    abstract fun playerDao() : ForumThreadDao
    abstract fun allianceDao() : AllianceDao
    abstract fun worldDao() : ForumThreadEntryDao
    abstract fun baseDao() : DiscussionDao
    abstract fun unitDao(): PlayerSubscriptionDao
    companion object {
        /**
         * Each call builds a new database object. If the schema version changes and no migration
         * is supplied, the fallback drops and recreates the tables, so stored rows are lost.
         */
        fun getInstance(context: Context): BkLocalDatabase =
            Room.databaseBuilder(context, BkLocalDatabase::class.java, "lk_main")
                .fallbackToDestructiveMigration()
                .build()
    }

    /**
     * Empties the data of every DAO of the local database.
     */
    fun clearAllData() {
        // This runs over all eight accessors declared above. Any new DAO accessor needs a matching
        // call here, or its table survives the wipe.
        chatDao().clearAll()
        discussionDao().refresh()
        reportDao().clear()
        baseDao().reset()
        allianceDao().refresh()
        playerDao().clear()
        worldDao().clear()
        unitDao().clearAll()
    }
}
