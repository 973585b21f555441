/*
 * Builds the open helper for the main database file, which holds three tables: history_v2,
 * collect_v2 and insidead. The delegate creates all three plus Room's master table, checks each
 * existing table against the expected columns in that order, and on open stores the connection and
 * starts change tracking for all three. clearAllTables deletes every row of the three tables in
 * one transaction, then compacts the file. Each DAO accessor lazily builds one implementation
 * bound to this database; its collect_v2 is a separate table from the one in DatabaseCollect's
 * file.
 */
package com.raltaza.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.raltaza.room.dao.DaoCollect;
import com.raltaza.room.dao.DaoCollect_DatabaseMain_Impl;
import com.raltaza.room.dao.DaoHistory;
import com.raltaza.room.dao.DaoHistory_Impl;
import com.raltaza.room.dao.DaoInsideAd;
import com.raltaza.room.dao.DaoInsideAd_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * DatabaseMain in the form Room generates: the schema of history_v2, collect_v2 and insidead
 * (version 1) and the DAO accessors. The identity hash in createAllTables and the RoomOpenHelper
 * must stay equal.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DatabaseMain_Impl extends DatabaseMain {
  // Each DAO field is volatile and set at most once, by its accessor below.
  private volatile DaoHistory _daoHistory;

  private volatile DaoCollect _daoCollect;

  private volatile DaoInsideAd _daoInsideAd;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // onPreMigrate and onPostMigrate bracket any migration RoomOpenHelper runs when the file's
    // version differs from 1.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each table's _id is an AUTOINCREMENT key, so SQLite does not reuse the id of a deleted
        // row; history_v2 keeps the whole item as text in item.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `history_v2` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `time` TEXT, `content` TEXT, `type` INTEGER, `item` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `collect_v2` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `catalogid` INTEGER, `title` TEXT, `appurl` TEXT, `imgurl` TEXT, `viewtime` TEXT, `fbshared` TEXT, `type` INTEGER)");
        // insidead holds one row per impression sent; RoomInsideAd looks rows up by title and url.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `insidead` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `title` TEXT, `url` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The stored hash lets RoomOpenHelper tell on open whether the file was built for this
        // schema; it differs from DatabaseCollect's because the table set differs.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8c611773d60fafcb61bcf2e94a3b0d83')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops every table Room created, as a destructive migration needs before the schema is
        // rebuilt, then tells the callbacks about it.
        _db.execSQL("DROP TABLE IF EXISTS `history_v2`");
        _db.execSQL("DROP TABLE IF EXISTS `collect_v2`");
        _db.execSQL("DROP TABLE IF EXISTS `insidead`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Runs on every open, not only the first; mDatabase becomes the connection the base class
        // works with.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any triggers Room keeps for FTS tables so that migrations can alter tables
        // freely.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Capacity 5 matches the five history_v2 columns; the map is keyed by column name, so
        // column order does not affect the check.
        final HashMap<String, TableInfo.Column> _columnsHistoryV2 = new HashMap<String, TableInfo.Column>(5);
        _columnsHistoryV2.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryV2.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryV2.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryV2.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryV2.put("item", new TableInfo.Column("item", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHistoryV2 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHistoryV2 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHistoryV2 = new TableInfo("history_v2", _columnsHistoryV2, _foreignKeysHistoryV2, _indicesHistoryV2);
        final TableInfo _existingHistoryV2 = TableInfo.read(_db, "history_v2");
        // Validation stops at the first table that differs, so one failure message names one table
        // even if several differ.
        if (! _infoHistoryV2.equals(_existingHistoryV2)) {
          return new RoomOpenHelper.ValidationResult(false, "history_v2(com.raltaza.room.entity.EntityHistory).\n"
                  + " Expected:\n" + _infoHistoryV2 + "\n"
                  + " Found:\n" + _existingHistoryV2);
        }
        final HashMap<String, TableInfo.Column> _columnsCollectV2 = new HashMap<String, TableInfo.Column>(8);
        _columnsCollectV2.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectV2.put("catalogid", new TableInfo.Column("catalogid", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectV2.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectV2.put("appurl", new TableInfo.Column("appurl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectV2.put("imgurl", new TableInfo.Column("imgurl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectV2.put("viewtime", new TableInfo.Column("viewtime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectV2.put("fbshared", new TableInfo.Column("fbshared", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // type is an INTEGER here, and RoomUserDB writes 1 for a video and 0 for an article into
        // it.
        _columnsCollectV2.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCollectV2 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCollectV2 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCollectV2 = new TableInfo("collect_v2", _columnsCollectV2, _foreignKeysCollectV2, _indicesCollectV2);
        final TableInfo _existingCollectV2 = TableInfo.read(_db, "collect_v2");
        if (! _infoCollectV2.equals(_existingCollectV2)) {
          return new RoomOpenHelper.ValidationResult(false, "collect_v2(com.raltaza.room.entity.EntityCollect).\n"
                  + " Expected:\n" + _infoCollectV2 + "\n"
                  + " Found:\n" + _existingCollectV2);
        }
        final HashMap<String, TableInfo.Column> _columnsInsidead = new HashMap<String, TableInfo.Column>(3);
        _columnsInsidead.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInsidead.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInsidead.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInsidead = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInsidead = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInsidead = new TableInfo("insidead", _columnsInsidead, _foreignKeysInsidead, _indicesInsidead);
        final TableInfo _existingInsidead = TableInfo.read(_db, "insidead");
        if (! _infoInsidead.equals(_existingInsidead)) {
          // Reached only after history_v2 and collect_v2 have matched.
          return new RoomOpenHelper.ValidationResult(false, "insidead(com.raltaza.room.entity.EntityInsideAd).\n"
                  + " Expected:\n" + _infoInsidead + "\n"
                  + " Found:\n" + _existingInsidead);
        }
        // All three tables matched, so the file is accepted as it is.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "8c611773d60fafcb61bcf2e94a3b0d83", "8c611773d60fafcb61bcf2e94a3b0d83");
    // configuration.name is the file name passed to the builder, "main.db" where RoomUserDB and
    // RoomInsideAd build it.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // All three tables are watched, so an observer of any of them is told when a write to that
    // table commits.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "history_v2","collect_v2","insidead");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // The three deletes share one transaction, so either all tables are emptied or, if one
      // fails, none are.
      _db.execSQL("DELETE FROM `history_v2`");
      _db.execSQL("DELETE FROM `collect_v2`");
      _db.execSQL("DELETE FROM `insidead`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after endTransaction, so the deletes are already committed; VACUUM is
      // skipped while an outer transaction is open, as SQLite forbids it there.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // One entry per DAO, each listing the type converter classes that DAO needs, so Room can check
    // they were supplied to the builder.
    _typeConvertersMap.put(DaoHistory.class, DaoHistory_Impl.getRequiredConverters());
    _typeConvertersMap.put(DaoCollect.class, DaoCollect_DatabaseMain_Impl.getRequiredConverters());
    _typeConvertersMap.put(DaoInsideAd.class, DaoInsideAd_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public DaoHistory daoHistory() {
    if (_daoHistory != null) {
      return _daoHistory;
    } else {
      synchronized(this) {
        // Locks on the database object, so the three accessors share one lock; it is taken only
        // while a DAO is still null.
        if(_daoHistory == null) {
          _daoHistory = new DaoHistory_Impl(this);
        }
        return _daoHistory;
      }
    }
  }

  @Override
  public DaoCollect daoCollect() {
    if (_daoCollect != null) {
      return _daoCollect;
    } else {
      synchronized(this) {
        if(_daoCollect == null) {
          // Bound to this database, so bookmarks written here go to main.db's collect_v2, not to
          // DatabaseCollect's file.
          _daoCollect = new DaoCollect_DatabaseMain_Impl(this);
        }
        return _daoCollect;
      }
    }
  }

  @Override
  public DaoInsideAd daoInsideAd() {
    if (_daoInsideAd != null) {
      return _daoInsideAd;
    } else {
      synchronized(this) {
        if(_daoInsideAd == null) {
          _daoInsideAd = new DaoInsideAd_Impl(this);
        }
        return _daoInsideAd;
      }
    }
  }
}
