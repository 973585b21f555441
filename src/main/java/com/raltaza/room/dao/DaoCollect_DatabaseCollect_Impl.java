/*
 * Implements DaoCollect on a RoomDatabase for the collect_v2 table: one EntityCollect can be
 * inserted or replaced, rows can be deleted by catalogid together with fbshared, and rows can be
 * listed newest first by either key. The constructor builds the insertion adapter and the shared
 * DELETE statement once against the database it is given, and each instance method then works on
 * that same database. Each write runs inside a transaction that is marked successful only after
 * the statement finishes, so an exception ends the transaction without committing. Each read turns
 * every cursor row into a new EntityCollect and carries column NULLs into null fields.
 */
package com.raltaza.room.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.raltaza.room.entity.EntityCollect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DaoCollect_DatabaseCollect_Impl implements DaoCollect {
  // Database that every statement is compiled against and every transaction is opened on; the
  // caller supplies it and it is never replaced.
  private final RoomDatabase __db;

  // Created once in the constructor so each insert call reuses the same compiled INSERT.
  private final EntityInsertionAdapter<EntityCollect> __insertionAdapterOfEntityCollect;

  // A single DELETE statement shared across calls; every acquire must be matched by a release so
  // later calls can take it again.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public DaoCollect_DatabaseCollect_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEntityCollect = new EntityInsertionAdapter<EntityCollect>(__db) {
      @Override
      protected String createQuery() {
        // OR REPLACE removes a row that clashes with an existing key and writes the new one, so
        // insert also works as an update. The order of the column list fixes the placeholder
        // numbers used in bind.
        return "INSERT OR REPLACE INTO `collect_v2` (`_id`,`catalogid`,`title`,`appurl`,`imgurl`,`viewtime`,`fbshared`,`type`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, EntityCollect value) {
        // Placeholders are numbered from 1 in column-list order: _id is 1, catalogid is 2, and so
        // on up to type at 8. A null boxed field is bound as SQL NULL instead of being unboxed,
        // which would throw.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.catalogid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.catalogid);
        }
        if (value.title == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.title);
        }
        if (value.appurl == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.appurl);
        }
        if (value.imgurl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.imgurl);
        }
        if (value.viewtime == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.viewtime);
        }
        if (value.fbshared == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.fbshared);
        }
        if (value.type == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.type);
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM collect_v2 WHERE catalogid = ? and fbshared = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(EntityCollect newCollect) {
    // Refuses to start this blocking transaction while a suspending transaction is open on the
    // thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The row id of the written row is returned. Success is recorded only after this call
      // returns, so if it throws, endTransaction rolls back.
      long _result = __insertionAdapterOfEntityCollect.insertAndReturnId(newCollect);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on every path and commits only if setTransactionSuccessful was reached.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(int catalogid, String fbshared) {
    __db.assertNotSuspendingTransaction();
    // Arguments are bound before the transaction opens, and the outer finally releases the
    // statement even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, catalogid);
    _argIndex = 2;
    // SQL never treats fbshared = NULL as true, so a null argument deletes nothing, even rows
    // whose fbshared is NULL.
    if (fbshared == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, fbshared);
    }
    try {
      __db.beginTransaction();
      try {
        // The number of deleted rows is ignored, and matching zero rows is not an error.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<EntityCollect> list(int catalogid) {
    // Highest _id comes first: rows with _id 3, 7 and 5 are returned as 7, 5, 3.
    final String _sql = "SELECT * FROM collect_v2 WHERE catalogid = ? ORDER BY _id DESC";
    // Takes a pooled query object sized for one argument; release in the finally block returns it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, catalogid);
    __db.assertNotSuspendingTransaction();
    // false returns the cursor as it is without copying it into memory first, and null means there
    // is no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are found by name once, before the loop. A missing column throws rather
      // than letting the loop read the wrong one.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfCatalogid = CursorUtil.getColumnIndexOrThrow(_cursor, "catalogid");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfAppurl = CursorUtil.getColumnIndexOrThrow(_cursor, "appurl");
      final int _cursorIndexOfImgurl = CursorUtil.getColumnIndexOrThrow(_cursor, "imgurl");
      final int _cursorIndexOfViewtime = CursorUtil.getColumnIndexOrThrow(_cursor, "viewtime");
      final int _cursorIndexOfFbshared = CursorUtil.getColumnIndexOrThrow(_cursor, "fbshared");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      // Sized to the row count. No matching rows gives an empty list, never null.
      final List<EntityCollect> _result = new ArrayList<EntityCollect>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EntityCollect _item;
        _item = new EntityCollect();
        // Every column is checked for NULL before it is read, because getInt and getString cannot
        // report NULL on their own; the boxed fields keep null instead.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getInt(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfCatalogid)) {
          _item.catalogid = null;
        } else {
          _item.catalogid = _cursor.getInt(_cursorIndexOfCatalogid);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfAppurl)) {
          _item.appurl = null;
        } else {
          _item.appurl = _cursor.getString(_cursorIndexOfAppurl);
        }
        if (_cursor.isNull(_cursorIndexOfImgurl)) {
          _item.imgurl = null;
        } else {
          _item.imgurl = _cursor.getString(_cursorIndexOfImgurl);
        }
        if (_cursor.isNull(_cursorIndexOfViewtime)) {
          _item.viewtime = null;
        } else {
          _item.viewtime = _cursor.getString(_cursorIndexOfViewtime);
        }
        if (_cursor.isNull(_cursorIndexOfFbshared)) {
          _item.fbshared = null;
        } else {
          _item.fbshared = _cursor.getString(_cursorIndexOfFbshared);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getInt(_cursorIndexOfType);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query object goes back to the pool, on success and on
      // error.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<EntityCollect> list(String fbshared) {
    // Uses the same newest-first order as the catalogid listing.
    final String _sql = "SELECT * FROM collect_v2 WHERE fbshared = ? ORDER BY _id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds NULL, and fbshared = NULL matches no row, so the result is an empty
    // list even if some stored rows have NULL fbshared.
    if (fbshared == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fbshared);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfCatalogid = CursorUtil.getColumnIndexOrThrow(_cursor, "catalogid");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfAppurl = CursorUtil.getColumnIndexOrThrow(_cursor, "appurl");
      final int _cursorIndexOfImgurl = CursorUtil.getColumnIndexOrThrow(_cursor, "imgurl");
      final int _cursorIndexOfViewtime = CursorUtil.getColumnIndexOrThrow(_cursor, "viewtime");
      final int _cursorIndexOfFbshared = CursorUtil.getColumnIndexOrThrow(_cursor, "fbshared");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final List<EntityCollect> _result = new ArrayList<EntityCollect>(_cursor.getCount());
      // Each row is mapped field by field, exactly as in list(int).
      while (_cursor.moveToNext()) {
        final EntityCollect _item;
        _item = new EntityCollect();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getInt(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfCatalogid)) {
          _item.catalogid = null;
        } else {
          _item.catalogid = _cursor.getInt(_cursorIndexOfCatalogid);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfAppurl)) {
          _item.appurl = null;
        } else {
          _item.appurl = _cursor.getString(_cursorIndexOfAppurl);
        }
        if (_cursor.isNull(_cursorIndexOfImgurl)) {
          _item.imgurl = null;
        } else {
          _item.imgurl = _cursor.getString(_cursorIndexOfImgurl);
        }
        if (_cursor.isNull(_cursorIndexOfViewtime)) {
          _item.viewtime = null;
        } else {
          _item.viewtime = _cursor.getString(_cursorIndexOfViewtime);
        }
        if (_cursor.isNull(_cursorIndexOfFbshared)) {
          _item.fbshared = null;
        } else {
          _item.fbshared = _cursor.getString(_cursorIndexOfFbshared);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getInt(_cursorIndexOfType);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed, because every field maps directly to an integer or text column.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
