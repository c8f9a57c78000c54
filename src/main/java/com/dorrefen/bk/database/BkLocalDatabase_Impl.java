/*
 * Room database implementation over eight tables: alliance_buildings, player_buildings,
 * player_subscriptions, system_message, discussion, discussion_entry, forum_thread and
 * forum_thread_entry. createOpenHelper builds a RoomOpenHelper delegate that creates, drops, opens
 * and validates that schema, and it returns the open helper that backs the database.
 * clearAllTables empties every table in one transaction. createInvalidationTracker lists the same
 * tables so that observers are told about writes to them. Eight DAO getters each lazily build one
 * implementation bound to this database and cache it in a volatile field, so repeated calls on one
 * database object return the same instance.
 */
package com.dorrefen.bk.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.dao.PlayerBuildingDao;
import app.dao.PlayerBuildingDaoImpl;
import app.dao.PlayerSubscriptionDao;
import dao.PlayerSubscriptionDaoImpl;
import app.dao.DiscussionDao;
import app.dao.DiscussionDao2;
import app.dao.DiscussionDaoImpl;
import app.dao.DiscussionEntryDaoImpl;
import app.dao.ForumThreadDao;
import app.dao.ForumThreadDaoImpl;
import app.dao.ForumThreadEntryDao;
import app.dao.ForumThreadEntryDaoImpl;
import dao.AllianceDao;
import dao.AllianceDaoImpl;
import app.dao.SystemMessageDao;
import dao.SystemMessageQueries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BkLocalDatabase_Impl extends BkLocalDatabase {
  /**
   * Each of the eight DAO fields starts null and is set once, inside a synchronized block, by its
   * getter; volatile makes that write visible to threads that read the field without the lock.
   * Field names do not follow the stored types: this one holds the DiscussionDaoImpl returned by
   * baseDao.
   */
  private volatile DiscussionDao playerSubscriptionDao;

  /**
   * Holds the AllianceDaoImpl returned by allianceDao.
   */
  private volatile AllianceDao playerBuildingDao;

  /**
   * Holds the SystemMessageDao returned by reportDao.
   */
  private volatile SystemMessageQueries forumThreadEntryDao;

  /**
   * Holds the DiscussionEntryDaoImpl returned by discussionDao.
   */
  private volatile DiscussionDao2 systemMessageDao;

  /**
   * Holds the ForumThreadEntryDaoImpl returned by worldDao.
   */
  private volatile ForumThreadEntryDao forumThreadDao;

  /**
   * Holds the ForumThreadDaoImpl returned by playerDao.
   */
  private volatile ForumThreadDao discussionDao;

  /**
   * Holds the PlayerBuildingDaoImpl returned by chatDao.
   */
  private volatile PlayerBuildingDao allianceBuildingDao;

  /**
   * Holds the PlayerSubscriptionDaoImpl returned by unitDao.
   */
  private volatile PlayerSubscriptionDao discussionEntryDao;

  /**
   * Builds the SQLite open helper from the Room configuration, with the delegate below as its
   * callback, so the schema is created, validated or reset when the file is first opened.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The delegate is built with schema version 12. The first string after it is the identity
    // hash; RoomOpenHelper compares it with the hash stored in room_master_table to decide whether
    // the stored schema matches this code.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(12) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Every alliance_buildings column is NOT NULL, and id is an integer primary key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `alliance_buildings` (`id` INTEGER NOT NULL, `r1Amount` INTEGER NOT NULL, `r2Amount` INTEGER NOT NULL, `r3Amount` INTEGER NOT NULL, `r5Amount` INTEGER NOT NULL, `r6Amount` INTEGER NOT NULL, `r7Amount` INTEGER NOT NULL, `r8Amount` INTEGER NOT NULL, `buildingID` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // player_buildings keys rows by a TEXT id, unlike the integer id of alliance_buildings.
        db.execSQL("CREATE TABLE IF NOT EXISTS `player_buildings` (`id` TEXT NOT NULL, `r8Amount` INTEGER NOT NULL, `r10Amount` INTEGER NOT NULL, `r11Amount` INTEGER NOT NULL, `r12Amount` INTEGER NOT NULL, `buildingID` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `player_subscriptions` (`id` INTEGER NOT NULL, `entityName` TEXT NOT NULL, `expirationDate` INTEGER NOT NULL, `subscriptionIdentifier` TEXT NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `system_message` (`id` TEXT NOT NULL, `title` TEXT, `content` TEXT, `lastReadDate` INTEGER, `lastEntryDate` INTEGER, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `discussion` (`title` TEXT, `lastReadDate` INTEGER, `id` TEXT NOT NULL, `lastEntryDate` INTEGER, `playerArray` TEXT, `discussionListenerArray` TEXT, `discussionEntryArray` TEXT, `discussionMemberChangeArray` TEXT, `isFavorite` INTEGER, `subscribedForPush` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Each entry row points at its discussion, and ON DELETE CASCADE removes the entries when
        // that discussion row is deleted. The cascade only fires while foreign keys are enabled,
        // which onOpen does.
        db.execSQL("CREATE TABLE IF NOT EXISTS `discussion_entry` (`id` TEXT NOT NULL, `creationDate` INTEGER, `player` INTEGER, `content` TEXT, `discussion_id` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`discussion_id`) REFERENCES `discussion`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // The index on discussion_id lets SQLite find a discussion's entries for the cascade and
        // for lookups without scanning the whole table.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_discussion_entry_discussion_id` ON `discussion_entry` (`discussion_id`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `forum_thread` (`id` TEXT NOT NULL, `closed` INTEGER NOT NULL, `lastMessageDate` INTEGER, `topic` TEXT, `isFavorite` INTEGER NOT NULL, `forumMessageArray` TEXT, PRIMARY KEY(`id`))");
        // Same parent and child shape as discussion_entry: deleting a forum_thread row cascades to
        // its entries.
        db.execSQL("CREATE TABLE IF NOT EXISTS `forum_thread_entry` (`id` TEXT NOT NULL, `content` TEXT, `author` INTEGER NOT NULL, `creationDate` INTEGER, `forum_thread_id` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`forum_thread_id`) REFERENCES `forum_thread`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_forum_thread_entry_forum_thread_id` ON `forum_thread_entry` (`forum_thread_id`)");
        // The master table holds the identity hash that Room checks on each later open.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row under the same id if this runs again. The hash
        // written here is the same string passed as the identity hash to RoomOpenHelper below, so
        // the two must be changed together.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '234fc42ecdce8ca27a650d5a65b3d598')");
      }

      // Used for destructive resets: it drops the eight data tables and then informs the
      // registered callbacks.
      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // IF EXISTS lets the drops succeed on a schema that was only partly created.
        // room_master_table is not dropped here.
        db.execSQL("DROP TABLE IF EXISTS `alliance_buildings`");
        db.execSQL("DROP TABLE IF EXISTS `player_buildings`");
        db.execSQL("DROP TABLE IF EXISTS `player_subscriptions`");
        db.execSQL("DROP TABLE IF EXISTS `system_message`");
        db.execSQL("DROP TABLE IF EXISTS `discussion`");
        db.execSQL("DROP TABLE IF EXISTS `discussion_entry`");
        db.execSQL("DROP TABLE IF EXISTS `forum_thread`");
        db.execSQL("DROP TABLE IF EXISTS `forum_thread_entry`");
        // The callback list may be null when no callbacks were registered, so it is checked before
        // looping.
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Table creation happens in createAllTables, so this method only forwards the event to
      // registered callbacks.
      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onCreate(db);
          }
        }
      }

      // Runs on every open, before callbacks see the database.
      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase has to be assigned before the invalidation tracker is initialised with this
        // connection.
        mDatabase = db;
        db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up the tracker on this connection so that writes to the listed tables reach
        // observers.
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onOpen(db);
          }
        }
      }

      // Nothing needs to run before migrations.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
      }

      // Runs after migrations have been applied.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Compares each table's expected shape with what is actually in the file, table by table,
      // and returns a failed result at the first difference. A true result is only reached when
      // all eight tables match.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Each Column is built from its name, SQL type, not-null flag, primary key position (1 for
        // id, 0 for every other column), default value and origin. For example r1Amount is an
        // INTEGER, not null, and not part of the key.
        final HashMap<String, TableInfo.Column> _columnsAllianceBuildingsAllianceBuildingWithResources = new HashMap<String, TableInfo.Column>(9);
        _columnsAllianceBuildingsAllianceBuildingWithResources.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllianceBuildingsAllianceBuildingWithResources.put("r1Amount", new TableInfo.Column("r1Amount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllianceBuildingsAllianceBuildingWithResources.put("r2Amount", new TableInfo.Column("r2Amount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllianceBuildingsAllianceBuildingWithResources.put("r3Amount", new TableInfo.Column("r3Amount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllianceBuildingsAllianceBuildingWithResources.put("r5Amount", new TableInfo.Column("r5Amount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllianceBuildingsAllianceBuildingWithResources.put("r6Amount", new TableInfo.Column("r6Amount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllianceBuildingsAllianceBuildingWithResources.put("r7Amount", new TableInfo.Column("r7Amount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllianceBuildingsAllianceBuildingWithResources.put("r8Amount", new TableInfo.Column("r8Amount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllianceBuildingsAllianceBuildingWithResources.put("buildingID", new TableInfo.Column("buildingID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // alliance_buildings is expected to have no foreign keys and no indices, so an extra index
        // found in the file also counts as a mismatch.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAllianceBuildingsAllianceBuildingWithResources = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAllianceBuildingsAllianceBuildingWithResources = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAllianceBuildingsAllianceBuildingWithResources = new TableInfo("alliance_buildings", _columnsAllianceBuildingsAllianceBuildingWithResources, _foreignKeysAllianceBuildingsAllianceBuildingWithResources, _indicesAllianceBuildingsAllianceBuildingWithResources);
        // TableInfo.read loads the columns, foreign keys and indices that the open database
        // actually has for this table.
        final TableInfo _existingAllianceBuildingsAllianceBuildingWithResources = TableInfo.read(db, "alliance_buildings");
        // Any difference in a column's type, nullability or key position makes equals false. For
        // example, if r8Amount were missing from the file, validation would stop here.
        if (!_infoAllianceBuildingsAllianceBuildingWithResources.equals(_existingAllianceBuildingsAllianceBuildingWithResources)) {
          // The failure message names the table and its entity class and prints the expected and
          // found shapes, which lets a bad migration be traced.
          return new RoomOpenHelper.ValidationResult(false, "alliance_buildings(com.dorrefen.bk.model.server.AllianceBuildingWithResources).\n"
                  + " Expected:\n" + _infoAllianceBuildingsAllianceBuildingWithResources + "\n"
                  + " Found:\n" + _existingAllianceBuildingsAllianceBuildingWithResources);
        }
        // player_buildings has six columns; only id is a key column, and it is TEXT.
        final HashMap<String, TableInfo.Column> _columnsPlayerBuildingsPlayerBuilding = new HashMap<String, TableInfo.Column>(6);
        _columnsPlayerBuildingsPlayerBuilding.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayerBuildingsPlayerBuilding.put("r8Amount", new TableInfo.Column("r8Amount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayerBuildingsPlayerBuilding.put("r10Amount", new TableInfo.Column("r10Amount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayerBuildingsPlayerBuilding.put("r11Amount", new TableInfo.Column("r11Amount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayerBuildingsPlayerBuilding.put("r12Amount", new TableInfo.Column("r12Amount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayerBuildingsPlayerBuilding.put("buildingID", new TableInfo.Column("buildingID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlayerBuildingsPlayerBuilding = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlayerBuildingsPlayerBuilding = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlayerBuildingsPlayerBuilding = new TableInfo("player_buildings", _columnsPlayerBuildingsPlayerBuilding, _foreignKeysPlayerBuildingsPlayerBuilding, _indicesPlayerBuildingsPlayerBuilding);
        final TableInfo _existingPlayerBuildingsPlayerBuilding = TableInfo.read(db, "player_buildings");
        if (!_infoPlayerBuildingsPlayerBuilding.equals(_existingPlayerBuildingsPlayerBuilding)) {
          return new RoomOpenHelper.ValidationResult(false, "player_buildings(com.dorrefen.bk.model.server.PlayerBuilding).\n"
                  + " Expected:\n" + _infoPlayerBuildingsPlayerBuilding + "\n"
                  + " Found:\n" + _existingPlayerBuildingsPlayerBuilding);
        }
        // player_subscriptions has four columns, all required, with an integer id as the key.
        final HashMap<String, TableInfo.Column> _columnsPlayerSubscriptionsPlayerSubscription = new HashMap<String, TableInfo.Column>(4);
        _columnsPlayerSubscriptionsPlayerSubscription.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayerSubscriptionsPlayerSubscription.put("entityName", new TableInfo.Column("entityName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayerSubscriptionsPlayerSubscription.put("expirationDate", new TableInfo.Column("expirationDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlayerSubscriptionsPlayerSubscription.put("subscriptionIdentifier", new TableInfo.Column("subscriptionIdentifier", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlayerSubscriptionsPlayerSubscription = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlayerSubscriptionsPlayerSubscription = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlayerSubscriptionsPlayerSubscription = new TableInfo("player_subscriptions", _columnsPlayerSubscriptionsPlayerSubscription, _foreignKeysPlayerSubscriptionsPlayerSubscription, _indicesPlayerSubscriptionsPlayerSubscription);
        final TableInfo _existingPlayerSubscriptionsPlayerSubscription = TableInfo.read(db, "player_subscriptions");
        if (!_infoPlayerSubscriptionsPlayerSubscription.equals(_existingPlayerSubscriptionsPlayerSubscription)) {
          return new RoomOpenHelper.ValidationResult(false, "player_subscriptions(com.dorrefen.bk.model.server.PlayerSubscription).\n"
                  + " Expected:\n" + _infoPlayerSubscriptionsPlayerSubscription + "\n"
                  + " Found:\n" + _existingPlayerSubscriptionsPlayerSubscription);
        }
        // In system_message only id is required; title, content and both dates may be null, which
        // matches the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsSystemMessageBkServerSystemMessage = new HashMap<String, TableInfo.Column>(5);
        _columnsSystemMessageBkServerSystemMessage.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSystemMessageBkServerSystemMessage.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSystemMessageBkServerSystemMessage.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSystemMessageBkServerSystemMessage.put("lastReadDate", new TableInfo.Column("lastReadDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSystemMessageBkServerSystemMessage.put("lastEntryDate", new TableInfo.Column("lastEntryDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSystemMessageBkServerSystemMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSystemMessageBkServerSystemMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSystemMessageBkServerSystemMessage = new TableInfo("system_message", _columnsSystemMessageBkServerSystemMessage, _foreignKeysSystemMessageBkServerSystemMessage, _indicesSystemMessageBkServerSystemMessage);
        final TableInfo _existingSystemMessageBkServerSystemMessage = TableInfo.read(db, "system_message");
        if (!_infoSystemMessageBkServerSystemMessage.equals(_existingSystemMessageBkServerSystemMessage)) {
          return new RoomOpenHelper.ValidationResult(false, "system_message(com.dorrefen.bk.model.server.BkServerSystemMessage).\n"
                  + " Expected:\n" + _infoSystemMessageBkServerSystemMessage + "\n"
                  + " Found:\n" + _existingSystemMessageBkServerSystemMessage);
        }
        // In discussion, isFavorite is nullable but subscribedForPush is not. Swapping either flag
        // would fail validation against files created by createAllTables.
        final HashMap<String, TableInfo.Column> _columnsDiscussionBkServerDiscussion = new HashMap<String, TableInfo.Column>(10);
        _columnsDiscussionBkServerDiscussion.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiscussionBkServerDiscussion.put("lastReadDate", new TableInfo.Column("lastReadDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiscussionBkServerDiscussion.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiscussionBkServerDiscussion.put("lastEntryDate", new TableInfo.Column("lastEntryDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiscussionBkServerDiscussion.put("playerArray", new TableInfo.Column("playerArray", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiscussionBkServerDiscussion.put("discussionListenerArray", new TableInfo.Column("discussionListenerArray", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiscussionBkServerDiscussion.put("discussionEntryArray", new TableInfo.Column("discussionEntryArray", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiscussionBkServerDiscussion.put("discussionMemberChangeArray", new TableInfo.Column("discussionMemberChangeArray", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiscussionBkServerDiscussion.put("isFavorite", new TableInfo.Column("isFavorite", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiscussionBkServerDiscussion.put("subscribedForPush", new TableInfo.Column("subscribedForPush", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDiscussionBkServerDiscussion = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDiscussionBkServerDiscussion = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDiscussionBkServerDiscussion = new TableInfo("discussion", _columnsDiscussionBkServerDiscussion, _foreignKeysDiscussionBkServerDiscussion, _indicesDiscussionBkServerDiscussion);
        final TableInfo _existingDiscussionBkServerDiscussion = TableInfo.read(db, "discussion");
        if (!_infoDiscussionBkServerDiscussion.equals(_existingDiscussionBkServerDiscussion)) {
          return new RoomOpenHelper.ValidationResult(false, "discussion(com.dorrefen.bk.model.server.BkServerDiscussion).\n"
                  + " Expected:\n" + _infoDiscussionBkServerDiscussion + "\n"
                  + " Found:\n" + _existingDiscussionBkServerDiscussion);
        }
        final HashMap<String, TableInfo.Column> _columnsDiscussionEntryBkServerDiscussionEntry = new HashMap<String, TableInfo.Column>(5);
        _columnsDiscussionEntryBkServerDiscussionEntry.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiscussionEntryBkServerDiscussionEntry.put("creationDate", new TableInfo.Column("creationDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiscussionEntryBkServerDiscussionEntry.put("player", new TableInfo.Column("player", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiscussionEntryBkServerDiscussionEntry.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiscussionEntryBkServerDiscussionEntry.put("discussion_id", new TableInfo.Column("discussion_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Exactly one foreign key is expected on discussion_entry.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDiscussionEntryBkServerDiscussionEntry = new HashSet<TableInfo.ForeignKey>(1);
        // The ForeignKey arguments are the referenced table, the on-delete action, the on-update
        // action, the local columns and the referenced columns. They mirror ON DELETE CASCADE and
        // ON UPDATE NO ACTION in the CREATE statement.
        _foreignKeysDiscussionEntryBkServerDiscussionEntry.add(new TableInfo.ForeignKey("discussion", "CASCADE", "NO ACTION", Arrays.asList("discussion_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesDiscussionEntryBkServerDiscussionEntry = new HashSet<TableInfo.Index>(1);
        // A non-unique ascending index on discussion_id; its name must equal the one used in
        // CREATE INDEX.
        _indicesDiscussionEntryBkServerDiscussionEntry.add(new TableInfo.Index("index_discussion_entry_discussion_id", false, Arrays.asList("discussion_id"), Arrays.asList("ASC")));
        final TableInfo _infoDiscussionEntryBkServerDiscussionEntry = new TableInfo("discussion_entry", _columnsDiscussionEntryBkServerDiscussionEntry, _foreignKeysDiscussionEntryBkServerDiscussionEntry, _indicesDiscussionEntryBkServerDiscussionEntry);
        final TableInfo _existingDiscussionEntryBkServerDiscussionEntry = TableInfo.read(db, "discussion_entry");
        if (!_infoDiscussionEntryBkServerDiscussionEntry.equals(_existingDiscussionEntryBkServerDiscussionEntry)) {
          return new RoomOpenHelper.ValidationResult(false, "discussion_entry(com.dorrefen.bk.model.server.BkServerDiscussionEntry).\n"
                  + " Expected:\n" + _infoDiscussionEntryBkServerDiscussionEntry + "\n"
                  + " Found:\n" + _existingDiscussionEntryBkServerDiscussionEntry);
        }
        // In forum_thread, isFavorite is NOT NULL, unlike the nullable isFavorite in discussion.
        final HashMap<String, TableInfo.Column> _columnsForumThreadBkServerForumThread = new HashMap<String, TableInfo.Column>(6);
        _columnsForumThreadBkServerForumThread.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsForumThreadBkServerForumThread.put("closed", new TableInfo.Column("closed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsForumThreadBkServerForumThread.put("lastMessageDate", new TableInfo.Column("lastMessageDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsForumThreadBkServerForumThread.put("topic", new TableInfo.Column("topic", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsForumThreadBkServerForumThread.put("isFavorite", new TableInfo.Column("isFavorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsForumThreadBkServerForumThread.put("forumMessageArray", new TableInfo.Column("forumMessageArray", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysForumThreadBkServerForumThread = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesForumThreadBkServerForumThread = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoForumThreadBkServerForumThread = new TableInfo("forum_thread", _columnsForumThreadBkServerForumThread, _foreignKeysForumThreadBkServerForumThread, _indicesForumThreadBkServerForumThread);
        final TableInfo _existingForumThreadBkServerForumThread = TableInfo.read(db, "forum_thread");
        if (!_infoForumThreadBkServerForumThread.equals(_existingForumThreadBkServerForumThread)) {
          return new RoomOpenHelper.ValidationResult(false, "forum_thread(com.dorrefen.bk.model.server.BkServerForumThread).\n"
                  + " Expected:\n" + _infoForumThreadBkServerForumThread + "\n"
                  + " Found:\n" + _existingForumThreadBkServerForumThread);
        }
        // In forum_thread_entry, author is required while content, creationDate and
        // forum_thread_id may be null.
        final HashMap<String, TableInfo.Column> _columnsForumThreadEntryBkServerForumThreadEntry = new HashMap<String, TableInfo.Column>(5);
        _columnsForumThreadEntryBkServerForumThreadEntry.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsForumThreadEntryBkServerForumThreadEntry.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsForumThreadEntryBkServerForumThreadEntry.put("author", new TableInfo.Column("author", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsForumThreadEntryBkServerForumThreadEntry.put("creationDate", new TableInfo.Column("creationDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsForumThreadEntryBkServerForumThreadEntry.put("forum_thread_id", new TableInfo.Column("forum_thread_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Mirrors the cascade from forum_thread to forum_thread_entry.
        final HashSet<TableInfo.ForeignKey> _foreignKeysForumThreadEntryBkServerForumThreadEntry = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysForumThreadEntryBkServerForumThreadEntry.add(new TableInfo.ForeignKey("forum_thread", "CASCADE", "NO ACTION", Arrays.asList("forum_thread_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesForumThreadEntryBkServerForumThreadEntry = new HashSet<TableInfo.Index>(1);
        // The index name matches the forum_thread_entry CREATE INDEX statement.
        _indicesForumThreadEntryBkServerForumThreadEntry.add(new TableInfo.Index("index_forum_thread_entry_forum_thread_id", false, Arrays.asList("forum_thread_id"), Arrays.asList("ASC")));
        final TableInfo _infoForumThreadEntryBkServerForumThreadEntry = new TableInfo("forum_thread_entry", _columnsForumThreadEntryBkServerForumThreadEntry, _foreignKeysForumThreadEntryBkServerForumThreadEntry, _indicesForumThreadEntryBkServerForumThreadEntry);
        final TableInfo _existingForumThreadEntryBkServerForumThreadEntry = TableInfo.read(db, "forum_thread_entry");
        if (!_infoForumThreadEntryBkServerForumThreadEntry.equals(_existingForumThreadEntryBkServerForumThreadEntry)) {
          return new RoomOpenHelper.ValidationResult(false, "forum_thread_entry(com.dorrefen.bk.model.server.BkServerForumThreadEntry).\n"
                  + " Expected:\n" + _infoForumThreadEntryBkServerForumThreadEntry + "\n"
                  + " Found:\n" + _existingForumThreadEntryBkServerForumThreadEntry);
        }
        // Returned only when all eight tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "234fc42ecdce8ca27a650d5a65b3d598", "a54510d79913fc3e6ecdd4b31c8c34e5");
    // A null database name from the config makes the SQLite helper open an in-memory database
    // instead of a file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The helper factory comes from the configuration, so the SQLite implementation behind it can
    // be swapped without changing this class.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Deletes every row of every table without dropping the schema, then reclaims file space.
   */
  @Override
  public void clearAllTables() {
    // Fails fast when called on the main thread, because the deletes and the VACUUM block.
    super.assertNotMainThread();
    // Opening the writable database here also runs the open and validation path if this is the
    // first access.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes share one transaction, so either every table is emptied or none is.
      super.beginTransaction();
      // Deferred until commit, so the order of the deletes does not trip the foreign keys.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `alliance_buildings`");
      _db.execSQL("DELETE FROM `player_buildings`");
      _db.execSQL("DELETE FROM `player_subscriptions`");
      _db.execSQL("DELETE FROM `system_message`");
      // Because cascades are enabled, deleting discussion rows already removes their entries; the
      // next statement clears any entries left over.
      _db.execSQL("DELETE FROM `discussion`");
      _db.execSQL("DELETE FROM `discussion_entry`");
      _db.execSQL("DELETE FROM `forum_thread`");
      _db.execSQL("DELETE FROM `forum_thread_entry`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even if a delete throws; the transaction commits only if setTransactionSuccessful was
      // reached, and otherwise it rolls back.
      super.endTransaction();
      // Forces the write-ahead log into the main file so the deleted pages are no longer held in
      // the log.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so if the caller still holds an outer
      // transaction the space is not reclaimed.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Builds the tracker that watches writes to these tables.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables and no views, so both maps are empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // This list has to name the same eight tables the schema creates; a table left out here would
    // not notify its observers of writes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "alliance_buildings","player_buildings","player_subscriptions","system_message","discussion","discussion_entry","forum_thread","forum_thread_entry");
  }

  /**
   * Maps each DAO interface to the list its implementation reports as required type converters.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(PlayerBuildingDao.class, PlayerBuildingDaoImpl.getEmptyList());
    _typeConvertersMap.put(PlayerSubscriptionDao.class, PlayerSubscriptionDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AllianceDao.class, AllianceDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(SystemMessageQueries.class, SystemMessageDao.getRequiredConverters());
    _typeConvertersMap.put(DiscussionDao.class, DiscussionDaoImpl.emptyDiscussions());
    _typeConvertersMap.put(DiscussionDao2.class, DiscussionEntryDaoImpl.__emptyList());
    _typeConvertersMap.put(ForumThreadDao.class, ForumThreadDaoImpl.__emptyList());
    _typeConvertersMap.put(ForumThreadEntryDao.class, ForumThreadEntryDaoImpl.getEmptyList());
    return _typeConvertersMap;
  }

  /**
   * The set is empty, so no auto-migration specs are required.
   */
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecs = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecs;
  }

  /**
   * No auto-migrations are returned, so moving between schema versions depends on whatever
   * migrations the configuration supplies.
   */
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  /**
   * Double-checked locking: the unlocked read returns an existing instance cheaply, and the second
   * null check inside the lock stops two threads from each building their own. The other seven
   * getters follow the same pattern. This one caches an AllianceDaoImpl in playerBuildingDao.
   */
  @Override
  public AllianceDao allianceDao() {
    if (playerBuildingDao != null) {
      return playerBuildingDao;
    } else {
      synchronized(this) {
        if(playerBuildingDao == null) {
          playerBuildingDao = new AllianceDaoImpl(this);
        }
        return playerBuildingDao;
      }
    }
  }

  /**
   * Lazily creates and caches a DiscussionDaoImpl in playerSubscriptionDao.
   */
  @Override
  public DiscussionDao baseDao() {
    if (playerSubscriptionDao != null) {
      return playerSubscriptionDao;
    } else {
      synchronized(this) {
        if(playerSubscriptionDao == null) {
          playerSubscriptionDao = new DiscussionDaoImpl(this);
        }
        return playerSubscriptionDao;
      }
    }
  }

  /**
   * Lazily creates and caches a DiscussionEntryDaoImpl in systemMessageDao.
   */
  @Override
  public DiscussionDao2 discussionDao() {
    if (systemMessageDao != null) {
      return systemMessageDao;
    } else {
      synchronized(this) {
        if(systemMessageDao == null) {
          systemMessageDao = new DiscussionEntryDaoImpl(this);
        }
        return systemMessageDao;
      }
    }
  }

  /**
   * Lazily creates and caches a ForumThreadDaoImpl in discussionDao.
   */
  @Override
  public ForumThreadDao playerDao() {
    if (discussionDao != null) {
      return discussionDao;
    } else {
      synchronized(this) {
        if(discussionDao == null) {
          discussionDao = new ForumThreadDaoImpl(this);
        }
        return discussionDao;
      }
    }
  }

  /**
   * Lazily creates and caches a ForumThreadEntryDaoImpl in forumThreadDao.
   */
  @Override
  public ForumThreadEntryDao worldDao() {
    if (forumThreadDao != null) {
      return forumThreadDao;
    } else {
      synchronized(this) {
        if(forumThreadDao == null) {
          forumThreadDao = new ForumThreadEntryDaoImpl(this);
        }
        return forumThreadDao;
      }
    }
  }

  /**
   * Lazily creates and caches a SystemMessageDao in forumThreadEntryDao.
   */
  @Override
  public SystemMessageQueries reportDao() {
    if (forumThreadEntryDao != null) {
      return forumThreadEntryDao;
    } else {
      synchronized(this) {
        if(forumThreadEntryDao == null) {
          forumThreadEntryDao = new SystemMessageDao(this);
        }
        return forumThreadEntryDao;
      }
    }
  }

  /**
   * Lazily creates and caches a PlayerBuildingDaoImpl in allianceBuildingDao.
   */
  @Override
  public PlayerBuildingDao chatDao() {
    if (allianceBuildingDao != null) {
      return allianceBuildingDao;
    } else {
      synchronized(this) {
        if(allianceBuildingDao == null) {
          allianceBuildingDao = new PlayerBuildingDaoImpl(this);
        }
        return allianceBuildingDao;
      }
    }
  }

  /**
   * Lazily creates and caches a PlayerSubscriptionDaoImpl in discussionEntryDao.
   */
  @Override
  public PlayerSubscriptionDao unitDao() {
    if (discussionEntryDao != null) {
      return discussionEntryDao;
    } else {
      synchronized(this) {
        if(discussionEntryDao == null) {
          discussionEntryDao = new PlayerSubscriptionDaoImpl(this);
        }
        return discussionEntryDao;
      }
    }
  }
}
