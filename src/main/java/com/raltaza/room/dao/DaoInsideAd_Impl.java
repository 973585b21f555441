/*
 * Implements DaoInsideAd. insert runs an INSERT OR ABORT statement in a transaction, and clear
 * runs one reusable DELETE statement in its own transaction. getId binds title and url into a
 * pooled query, reads the first _id and releases its cursor and statement in finally.
 */
package com.raltaza.room.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.raltaza.room.entity.EntityInsideAd;

import java.util.Collections;
import java.util.List;

/**
 * Room DAO for table insidead, in the form Room generates for DaoInsideAd (used by DatabaseMain
 * only).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DaoInsideAd_Impl implements DaoInsideAd {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<EntityInsideAd> __insertionAdapterOfEntityInsideAd;

  // Shared statement compiled from createQuery; clear acquires it and must release it after each
  // use.
  private final SharedSQLiteStatement __preparedStmtOfClear;

  public DaoInsideAd_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEntityInsideAd = new EntityInsertionAdapter<EntityInsideAd>(__db) {
      @Override
      protected String createQuery() {
        // OR ABORT: inserting an entity whose id equals an existing _id throws a constraint
        // exception, and the transaction in insert rolls back.
        return "INSERT OR ABORT INTO `insidead` (`_id`,`title`,`url`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, EntityInsideAd value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        if (value.url == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.url);
        }
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM insidead";
        return _query;
      }
    };
  }

  @Override
  public long insert(EntityInsideAd newInsideAd) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfEntityInsideAd.insertAndReturnId(newInsideAd);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in the outer finally, so the statement goes
    // back even when beginTransaction or the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    try {
      __db.beginTransaction();
      try {
        // Deletes every row; the count it returns is dropped.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public int getId(String title, String url) {
    // Both columns must match; the query has no ORDER BY, so with duplicate rows SQLite picks
    // which _id is returned.
    final String _sql = "SELECT _id FROM insidead WHERE title = ? AND url = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (title == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, title);
    }
    _argIndex = 2;
    // A null title or url binds NULL, which equals nothing in SQL, so getId returns 0.
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
