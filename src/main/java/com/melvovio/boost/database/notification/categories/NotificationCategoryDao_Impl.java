/*
 * Room implementation of NotificationCategoryDao, built on a single RoomDatabase. Insert, update
 * and both deletes run their SQL inside a transaction that commits only when
 * setTransactionSuccessful was reached, so a thrown error rolls the change back. The two queries
 * bind their argument to a pooled RoomSQLiteQuery, read the cursor, then close the cursor and
 * release the query in finally. The insert and update adapters and the delete-all statement are
 * created once in the constructor and reused by every call.
 */
package com.melvovio.boost.database.notification.categories;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class NotificationCategoryDao_Impl implements NotificationCategoryDao {
  // The database that every statement and transaction of this DAO runs against.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<NotificationCategory> __insertionAdapterOfNotificationCategory;

  private final EntityDeletionOrUpdateAdapter<NotificationCategory> __updateAdapterOfNotificationCategory;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public NotificationCategoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The statement SQL and the bind order below must stay in the same column order: id, remoteId,
    // name, isSystem.
    this.__insertionAdapterOfNotificationCategory = new EntityInsertionAdapter<NotificationCategory>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh rowid. Any other id
        // is inserted as given and aborts if it already exists.
        return "INSERT OR ABORT INTO `NotificationCategory` (`id`,`remoteId`,`name`,`isSystem`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NotificationCategory value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.remoteId);
        // A null name is stored as SQL NULL rather than failing the bind.
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0.
        _tmp = value.isSystem ? 1 : 0;
        stmt.bindLong(4, _tmp);
      }
    };
    this.__updateAdapterOfNotificationCategory = new EntityDeletionOrUpdateAdapter<NotificationCategory>(__db) {
      @Override
      public String createQuery() {
        // Rewrites every column of the row whose id matches. An entity whose id is not in the
        // table changes nothing.
        return "UPDATE OR ABORT `NotificationCategory` SET `id` = ?,`remoteId` = ?,`name` = ?,`isSystem` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NotificationCategory value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.remoteId);
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        final int _tmp;
        _tmp = value.isSystem ? 1 : 0;
        stmt.bindLong(4, _tmp);
        // The fifth parameter is the WHERE id. Since it equals the first, the id column keeps its
        // value.
        stmt.bindLong(5, value.id);
      }
    };
    // Compiled once and shared. deleteAll must acquire it before use and release it afterwards.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM NotificationCategory";
        return _query;
      }
    };
  }

  @Override
  public long insert(NotificationCategory category) {
    // Room's guard against this blocking call running while a suspending transaction is active.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new rowid. If the insert aborts, the exception skips setTransactionSuccessful
      // and endTransaction rolls back.
      long _result = __insertionAdapterOfNotificationCategory.insertAndReturnId(category);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(NotificationCategory category) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds this entity and runs the update statement once.
      __updateAdapterOfNotificationCategory.handle(category);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally, so the shared statement goes back
    // even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Long getCategoryId(int remoteId) {
    final String _sql = "SELECT id FROM NotificationCategory WHERE remoteId = ?";
    // Pooled query holding one bind argument. It must be released after use, as done in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, remoteId);
    __db.assertNotSuspendingTransaction();
    // false uses the cursor as returned, without copying it; null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Long _result;
      // Only the first row is read. No row at all gives null, so callers cannot rely on getting 0.
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getLong(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool, and neither is used after
      // this point.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<NotificationCategory> getCategories(boolean isSystem) {
    final String _sql = "SELECT * FROM NotificationCategory WHERE isSystem = ? ORDER BY remoteId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = isSystem ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is looked up by name once, throwing if the column is missing, and then
      // reused for every row.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIsSystem = CursorUtil.getColumnIndexOrThrow(_cursor, "isSystem");
      // Sized from the row count. An empty result returns an empty list, not null.
      final List<NotificationCategory> _result = new ArrayList<NotificationCategory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NotificationCategory _item;
        _item = new NotificationCategory();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.remoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSystem);
        // Any non-zero value reads as true. isSelected is not a column, so it stays false on every
        // loaded item.
        _item.isSystem = _tmp_1 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void delete(List<Integer> excludedRemoteIds) {
    __db.assertNotSuspendingTransaction();
    // The SQL is built on each call because the number of placeholders depends on the list size.
    // For example, the list [3, 7] gives "NOT IN (?,?)" with 3 and 7 bound in that order.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM NotificationCategory WHERE remoteId NOT IN (");
    // A null list throws NullPointerException here, before any SQL is run.
    final int _inputSize = excludedRemoteIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : excludedRemoteIds) {
      // A null element is bound as SQL NULL. Under NOT IN, a NULL in the list makes the condition
      // never true, so nothing is deleted.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
