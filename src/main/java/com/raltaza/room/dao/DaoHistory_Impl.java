/*
 * Implements DaoHistory over a RoomDatabase. insert binds the five EntityHistory fields into an
 * INSERT OR REPLACE statement inside a transaction. getId and getTimeList bind the day string into
 * a pooled RoomSQLiteQuery, run it through DBUtil.query and read the cursor. Each query closes its
 * cursor and releases its statement in finally, so a thrown exception still returns the statement
 * to the pool.
 */
package com.raltaza.room.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.raltaza.room.entity.EntityHistory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for table history_v2, in the form Room generates for DaoHistory (used by DatabaseMain
 * only, hence no database name in the class name).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DaoHistory_Impl implements DaoHistory {
  private final RoomDatabase __db;

  // Holds the compiled insert; bind fills placeholders 1 to 5 in the order of the column list in
  // createQuery, so the two must change together.
  private final EntityInsertionAdapter<EntityHistory> __insertionAdapterOfEntityHistory;

  public DaoHistory_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEntityHistory = new EntityInsertionAdapter<EntityHistory>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `history_v2` (`_id`,`time`,`content`,`type`,`item`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, EntityHistory value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.time == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.time);
        }
        if (value.content == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.content);
        }
        if (value.type == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.type);
        }
        if (value.item == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.item);
        }
      }
    };
  }

  @Override
  public long insert(EntityHistory newHistory) {
    __db.assertNotSuspendingTransaction();
    // If insertAndReturnId throws, setTransactionSuccessful is skipped and endTransaction in
    // finally rolls the insert back.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfEntityHistory.insertAndReturnId(newHistory);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int getId(String time) {
    // With time null the statement binds NULL, and time = NULL is never true in SQL, so
    // getId(null) returns 0.
    final String _sql = "SELECT _id FROM history_v2 WHERE time = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (time == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, time);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // No row gives 0.
      final int _result;
      // Only the first row is read; the query has no ORDER BY, so when several rows share a day
      // SQLite decides which _id comes back.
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

  @Override
  public List<EntityHistory> getTimeList(String time) {
    final String _sql = "SELECT * FROM history_v2 WHERE time = ? ORDER BY _id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (time == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, time);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop; a missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfItem = CursorUtil.getColumnIndexOrThrow(_cursor, "item");
      // An unknown day gives an empty list, not null.
      final List<EntityHistory> _result = new ArrayList<EntityHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EntityHistory _item;
        _item = new EntityHistory();
        // Each column is tested with isNull, so a NULL _id or type stays null in the boxed field
        // instead of reading as 0.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getInt(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfTime)) {
          _item.time = null;
        } else {
          _item.time = _cursor.getString(_cursorIndexOfTime);
        }
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _item.content = null;
        } else {
          _item.content = _cursor.getString(_cursorIndexOfContent);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getInt(_cursorIndexOfType);
        }
        if (_cursor.isNull(_cursorIndexOfItem)) {
          _item.item = null;
        } else {
          _item.item = _cursor.getString(_cursorIndexOfItem);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters: every field is an Integer or a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
