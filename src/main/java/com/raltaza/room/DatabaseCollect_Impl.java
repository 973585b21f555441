/*
 * Builds the SQLite open helper for the bookmarks database: the delegate creates collect_v2 and
 * Room's master table, checks an existing file's columns against the expected layout, and forwards
 * create, open and destructive-migration events to registered callbacks. On open it stores the
 * connection and starts the invalidation tracker on collect_v2, so observers learn of changes.
 * clearAllTables empties the table in a transaction and then shrinks the file, and daoCollect
 * hands out one lazily built DAO bound to this database.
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
import com.raltaza.room.dao.DaoCollect_DatabaseCollect_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * DatabaseCollect in the form Room generates: the schema of collect_v2 (version 1) and its DAO.
 * The identity hash in createAllTables and the RoomOpenHelper must stay equal.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DatabaseCollect_Impl extends DatabaseCollect {
  // volatile so a DAO published by one thread is seen fully built by others in daoCollect's
  // double-checked lock.
  private volatile DaoCollect _daoCollect;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 must match the @Database version; RoomOpenHelper compares it with the
    // file's version to decide whether migrations run.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `collect_v2` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `catalogid` INTEGER, `title` TEXT, `appurl` TEXT, `imgurl` TEXT, `viewtime` TEXT, `fbshared` TEXT, `type` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The expected hash is stored in a fixed row of room_master_table; INSERT OR REPLACE keeps
        // a single row there, and RoomOpenHelper reads it back on open to check the file matches
        // this schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1d555b1aa7fed1a9d2507c5564d3756f')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `collect_v2`");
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
        // Stores the connection the base class uses for queries, then sets up change tracking on
        // it before any callback runs.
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
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsCollectV2 = new HashMap<String, TableInfo.Column>(8);
        // Every column is nullable (false) and has no default; _id alone has primary-key position
        // 1, the rest 0.
        _columnsCollectV2.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectV2.put("catalogid", new TableInfo.Column("catalogid", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectV2.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectV2.put("appurl", new TableInfo.Column("appurl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectV2.put("imgurl", new TableInfo.Column("imgurl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectV2.put("viewtime", new TableInfo.Column("viewtime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectV2.put("fbshared", new TableInfo.Column("fbshared", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectV2.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCollectV2 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCollectV2 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCollectV2 = new TableInfo("collect_v2", _columnsCollectV2, _foreignKeysCollectV2, _indicesCollectV2);
        // TableInfo.read inspects the table as it exists in the file; equality needs the same
        // columns, types, key positions, foreign keys and indices.
        final TableInfo _existingCollectV2 = TableInfo.read(_db, "collect_v2");
        if (! _infoCollectV2.equals(_existingCollectV2)) {
          // The mismatch text lists the expected and found layouts; RoomOpenHelper rejects the
          // database with it.
          return new RoomOpenHelper.ValidationResult(false, "collect_v2(com.raltaza.room.entity.EntityCollect).\n"
                  + " Expected:\n" + _infoCollectV2 + "\n"
                  + " Found:\n" + _existingCollectV2);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "1d555b1aa7fed1a9d2507c5564d3756f", "1d555b1aa7fed1a9d2507c5564d3756f");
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
    // No shadow tables or views, so both maps stay empty and only collect_v2 is watched.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "collect_v2");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `collect_v2`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction, a full WAL checkpoint writes the log back into the database file,
      // and VACUUM then rebuilds it to release the deleted rows' space; VACUUM runs only outside a
      // transaction, which SQLite requires.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(DaoCollect.class, DaoCollect_DatabaseCollect_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public DaoCollect daoCollect() {
    if (_daoCollect != null) {
      return _daoCollect;
    } else {
      // Only the first caller builds the DAO; the second null check stops two threads that both
      // saw null from creating two.
      synchronized(this) {
        if(_daoCollect == null) {
          _daoCollect = new DaoCollect_DatabaseCollect_Impl(this);
        }
        return _daoCollect;
      }
    }
  }
}
