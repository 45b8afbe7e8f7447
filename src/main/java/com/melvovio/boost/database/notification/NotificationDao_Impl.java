/*
 * Runs the Notification table's SQL for NotificationDao: inserts and updates bind each
 * BoostNotification field to a fixed column order, and reads map each cursor row back into a new
 * object. The list and count queries return LiveData whose callable re-runs its SQL whenever the
 * invalidation tracker reports a committed write to one of the tables it names. Every write runs
 * inside its own database transaction. Statements whose SQL never changes are prepared once in the
 * constructor and reused through acquire and release, while the delete by excluded ids builds its
 * SQL per call because the number of placeholders follows the list size.
 */
package com.melvovio.boost.database.notification;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class NotificationDao_Impl implements NotificationDao {
  // The database every statement runs against; its transactions group the writes and its
  // invalidation tracker drives the LiveData queries.
  private final RoomDatabase __db;

  // Binds an entity to the INSERT OR REPLACE statement and returns the written row's id.
  private final EntityInsertionAdapter<BoostNotification> __insertionAdapterOfBoostNotification;

  // Binds an entity to the UPDATE statement keyed by its id.
  private final EntityDeletionOrUpdateAdapter<BoostNotification> __updateAdapterOfBoostNotification;

  // Reused statement that marks rows read by remoteId.
  private final SharedSQLiteStatement __preparedStmtOfUpdateUnreadNotification;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Adapters and shared statements are created once here; each compiles its SQL only on first use.
  public NotificationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBoostNotification = new EntityInsertionAdapter<BoostNotification>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so AUTOINCREMENT assigns the next key; any other
        // id is kept and, with OR REPLACE, overwrites the row holding that id. Example: a new
        // object with id 0 gets a fresh id such as 12 from insert, and inserting it again with id
        // 12 replaces row 12. There is no unique index on remoteId, so only the id decides a
        // replace.
        return "INSERT OR REPLACE INTO `Notification` (`id`,`body`,`title`,`date`,`remoteId`,`categoryId`,`categoryName`,`isRead`,`isSystem`,`pictureId`,`surveyId`,`expenseId`,`slotId`,`taskId`,`projects`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BoostNotification value) {
        // Placeholder numbers follow the column list in the SQL above; reordering one without the
        // other stores values in the wrong columns.
        stmt.bindLong(1, value.id);
        // A null string binds SQL NULL, which every TEXT column of this table accepts.
        if (value.body == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.body);
        }
        if (value.title == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.title);
        }
        // date and categoryId are primitives, so they are bound directly with no null check.
        stmt.bindLong(4, value.date);
        if (value.remoteId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.remoteId);
        }
        stmt.bindLong(6, value.categoryId);
        if (value.categoryName == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.categoryName);
        }
        // Booleans are stored as 1 or 0 in the NOT NULL INTEGER columns; the readers below turn
        // any nonzero value back into true.
        final int _tmp;
        _tmp = value.isRead ? 1 : 0;
        stmt.bindLong(8, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isSystem ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
        if (value.pictureId == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.pictureId);
        }
        if (value.surveyId == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.surveyId);
        }
        if (value.expenseId == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.expenseId);
        }
        if (value.slotId == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.slotId);
        }
        if (value.taskId == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.taskId);
        }
        if (value.projects == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.projects);
        }
      }
    };
    this.__updateAdapterOfBoostNotification = new EntityDeletionOrUpdateAdapter<BoostNotification>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint failure undo this statement and raise an error; the WHERE on
        // id means an entity whose id matches no row changes nothing.
        return "UPDATE OR ABORT `Notification` SET `id` = ?,`body` = ?,`title` = ?,`date` = ?,`remoteId` = ?,`categoryId` = ?,`categoryName` = ?,`isRead` = ?,`isSystem` = ?,`pictureId` = ?,`surveyId` = ?,`expenseId` = ?,`slotId` = ?,`taskId` = ?,`projects` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BoostNotification value) {
        // Slot 1 sets id to its own current value, so the key never moves; slot 16 feeds the WHERE
        // clause.
        stmt.bindLong(1, value.id);
        if (value.body == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.body);
        }
        if (value.title == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.title);
        }
        stmt.bindLong(4, value.date);
        if (value.remoteId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.remoteId);
        }
        stmt.bindLong(6, value.categoryId);
        if (value.categoryName == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.categoryName);
        }
        final int _tmp;
        _tmp = value.isRead ? 1 : 0;
        stmt.bindLong(8, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isSystem ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
        if (value.pictureId == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.pictureId);
        }
        if (value.surveyId == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.surveyId);
        }
        if (value.expenseId == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.expenseId);
        }
        if (value.slotId == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.slotId);
        }
        if (value.taskId == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.taskId);
        }
        if (value.projects == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.projects);
        }
        // The WHERE uses the same id as slot 1, so the row is found and rewritten in place.
        stmt.bindLong(16, value.id);
      }
    };
    this.__preparedStmtOfUpdateUnreadNotification = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Marks every row with that remoteId, not just one, since several rows may share it.
        final String _query = "UPDATE Notification SET isRead = 1 WHERE remoteId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Empties only this table; AppDatabase.deleteAll calls the other DAOs for categories and
        // chat messages.
        final String _query = "DELETE FROM Notification";
        return _query;
      }
    };
  }

  @Override
  public long insert(final BoostNotification notification) {
    // Room refuses this blocking call inside a coroutine-driven transaction; the transaction here
    // makes the write atomic and lets the tracker notify observers once it commits.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite rowid, which is the id column here: a fresh key for id 0, or the given
      // id when a row was replaced.
      long _result = __insertionAdapterOfBoostNotification.insertAndReturnId(notification);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final BoostNotification notification) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle yields the number of changed rows, which this method drops, so a caller cannot tell
      // whether any row matched.
      __updateAdapterOfBoostNotification.handle(notification);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateUnreadNotification(final String remoteId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before binding and released in finally, after the transaction
    // ends, so a later call reuses the compiled SQL.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUnreadNotification.acquire();
    int _argIndex = 1;
    // A null remoteId binds NULL, and remoteId = NULL is never true in SQL, so no row is marked
    // read.
    if (remoteId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, remoteId);
    }
    // Runs after binding in its own transaction; LiveData observers of Notification refresh when
    // it commits.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUnreadNotification.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released after it, even when the delete throws.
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
  public BoostNotification getNotification(final String remoteId) {
    // LIMIT 1 with no ORDER BY returns whichever matching row SQLite meets first when several rows
    // share a remoteId.
    final String _sql = "SELECT * FROM Notification WHERE remoteId = ? LIMIT 1";
    // Takes a pooled query object with room for one argument; it goes back to the pool in finally
    // once the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (remoteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, remoteId);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor is read on the calling thread; AppDatabase's builder allows that on the main
    // thread.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow fails at once if an entity column is missing from the result, which
      // cannot happen with SELECT * once the schema has been validated.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
      final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryName");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfIsSystem = CursorUtil.getColumnIndexOrThrow(_cursor, "isSystem");
      final int _cursorIndexOfPictureId = CursorUtil.getColumnIndexOrThrow(_cursor, "pictureId");
      final int _cursorIndexOfSurveyId = CursorUtil.getColumnIndexOrThrow(_cursor, "surveyId");
      final int _cursorIndexOfExpenseId = CursorUtil.getColumnIndexOrThrow(_cursor, "expenseId");
      final int _cursorIndexOfSlotId = CursorUtil.getColumnIndexOrThrow(_cursor, "slotId");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
      final int _cursorIndexOfProjects = CursorUtil.getColumnIndexOrThrow(_cursor, "projects");
      final BoostNotification _result;
      // No matching row gives null; a found row fills every field.
      if(_cursor.moveToFirst()) {
        _result = new BoostNotification();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.body = _cursor.getString(_cursorIndexOfBody);
        _result.title = _cursor.getString(_cursorIndexOfTitle);
        _result.date = _cursor.getLong(_cursorIndexOfDate);
        _result.remoteId = _cursor.getString(_cursorIndexOfRemoteId);
        _result.categoryId = _cursor.getLong(_cursorIndexOfCategoryId);
        _result.categoryName = _cursor.getString(_cursorIndexOfCategoryName);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRead);
        // Any nonzero stored value reads back as true.
        _result.isRead = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSystem);
        _result.isSystem = _tmp_1 != 0;
        _result.pictureId = _cursor.getString(_cursorIndexOfPictureId);
        _result.surveyId = _cursor.getString(_cursorIndexOfSurveyId);
        _result.expenseId = _cursor.getString(_cursorIndexOfExpenseId);
        _result.slotId = _cursor.getString(_cursorIndexOfSlotId);
        _result.taskId = _cursor.getString(_cursorIndexOfTaskId);
        _result.projects = _cursor.getString(_cursorIndexOfProjects);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, and both happen even when mapping
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Long getNotificationId(final String remoteId) {
    // Reads only the key column; SQLite matches column names regardless of case, so Id finds id.
    // No match returns null, not 0.
    final String _sql = "SELECT Id FROM Notification WHERE remoteId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (remoteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, remoteId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Long _result;
      if(_cursor.moveToFirst()) {
        // id is NOT NULL in the schema, so a found row never takes the null branch.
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
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<BoostNotification>> getAll(final boolean isSystem, final int categoryId) {
    // ORDER BY Id DESC puts the highest ids, which AUTOINCREMENT hands to the latest new rows,
    // first.
    final String _sql = "SELECT * FROM Notification WHERE isSystem = ? AND categoryId = ? ORDER BY Id DESC";
    // Arguments are bound once here; the same bound statement is re-run on each LiveData refresh.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final int _tmp;
    _tmp = isSystem ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _statement.bindLong(_argIndex, categoryId);
    // The callable runs when the LiveData becomes active and again after each committed write to
    // Notification; false means the read is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"Notification"}, false, new Callable<List<BoostNotification>>() {
      @Override
      public List<BoostNotification> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
          final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryName");
          final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
          final int _cursorIndexOfIsSystem = CursorUtil.getColumnIndexOrThrow(_cursor, "isSystem");
          final int _cursorIndexOfPictureId = CursorUtil.getColumnIndexOrThrow(_cursor, "pictureId");
          final int _cursorIndexOfSurveyId = CursorUtil.getColumnIndexOrThrow(_cursor, "surveyId");
          final int _cursorIndexOfExpenseId = CursorUtil.getColumnIndexOrThrow(_cursor, "expenseId");
          final int _cursorIndexOfSlotId = CursorUtil.getColumnIndexOrThrow(_cursor, "slotId");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfProjects = CursorUtil.getColumnIndexOrThrow(_cursor, "projects");
          // The list is sized to the row count; no matching rows gives an empty list, not null.
          final List<BoostNotification> _result = new ArrayList<BoostNotification>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BoostNotification _item;
            _item = new BoostNotification();
            _item.id = _cursor.getLong(_cursorIndexOfId);
            _item.body = _cursor.getString(_cursorIndexOfBody);
            _item.title = _cursor.getString(_cursorIndexOfTitle);
            _item.date = _cursor.getLong(_cursorIndexOfDate);
            _item.remoteId = _cursor.getString(_cursorIndexOfRemoteId);
            _item.categoryId = _cursor.getLong(_cursorIndexOfCategoryId);
            _item.categoryName = _cursor.getString(_cursorIndexOfCategoryName);
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsRead);
            _item.isRead = _tmp_1 != 0;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsSystem);
            _item.isSystem = _tmp_2 != 0;
            _item.pictureId = _cursor.getString(_cursorIndexOfPictureId);
            _item.surveyId = _cursor.getString(_cursorIndexOfSurveyId);
            _item.expenseId = _cursor.getString(_cursorIndexOfExpenseId);
            _item.slotId = _cursor.getString(_cursorIndexOfSlotId);
            _item.taskId = _cursor.getString(_cursorIndexOfTaskId);
            _item.projects = _cursor.getString(_cursorIndexOfProjects);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The bound statement must outlive every refresh, so it goes back to Room's pool only when
      // the callable is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<BoostNotification>> getAll(final boolean isSystem, final int categoryId,
      final int limit) {
    // SQLite treats a negative LIMIT as no limit, so limit -1 returns every matching row and 0
    // returns none.
    final String _sql = "SELECT * FROM Notification WHERE isSystem = ? AND categoryId = ? ORDER BY Id DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    final int _tmp;
    _tmp = isSystem ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _statement.bindLong(_argIndex, categoryId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    // Refreshes on the same Notification writes as the unlimited variant, re-running the statement
    // with its bound limit.
    return __db.getInvalidationTracker().createLiveData(new String[]{"Notification"}, false, new Callable<List<BoostNotification>>() {
      @Override
      public List<BoostNotification> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
          final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryName");
          final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
          final int _cursorIndexOfIsSystem = CursorUtil.getColumnIndexOrThrow(_cursor, "isSystem");
          final int _cursorIndexOfPictureId = CursorUtil.getColumnIndexOrThrow(_cursor, "pictureId");
          final int _cursorIndexOfSurveyId = CursorUtil.getColumnIndexOrThrow(_cursor, "surveyId");
          final int _cursorIndexOfExpenseId = CursorUtil.getColumnIndexOrThrow(_cursor, "expenseId");
          final int _cursorIndexOfSlotId = CursorUtil.getColumnIndexOrThrow(_cursor, "slotId");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfProjects = CursorUtil.getColumnIndexOrThrow(_cursor, "projects");
          final List<BoostNotification> _result = new ArrayList<BoostNotification>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BoostNotification _item;
            _item = new BoostNotification();
            _item.id = _cursor.getLong(_cursorIndexOfId);
            _item.body = _cursor.getString(_cursorIndexOfBody);
            _item.title = _cursor.getString(_cursorIndexOfTitle);
            _item.date = _cursor.getLong(_cursorIndexOfDate);
            _item.remoteId = _cursor.getString(_cursorIndexOfRemoteId);
            _item.categoryId = _cursor.getLong(_cursorIndexOfCategoryId);
            _item.categoryName = _cursor.getString(_cursorIndexOfCategoryName);
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsRead);
            _item.isRead = _tmp_1 != 0;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsSystem);
            _item.isSystem = _tmp_2 != 0;
            _item.pictureId = _cursor.getString(_cursorIndexOfPictureId);
            _item.surveyId = _cursor.getString(_cursorIndexOfSurveyId);
            _item.expenseId = _cursor.getString(_cursorIndexOfExpenseId);
            _item.slotId = _cursor.getString(_cursorIndexOfSlotId);
            _item.taskId = _cursor.getString(_cursorIndexOfTaskId);
            _item.projects = _cursor.getString(_cursorIndexOfProjects);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<Integer> getUnreadCountData() {
    // Counts rows with isRead 0 across all categories, system and manual alike.
    final String _sql = "SELECT COUNT(id) as total_unread FROM Notification WHERE isRead = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"Notification"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT yields exactly one row, 0 on an empty table, so neither null branch is reached
          // by this query.
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<BoostNotification>> getSystemListData() {
    // A row is listed when its categoryId is 0, or when categoryId matches the remoteId of any
    // stored category and the notification itself has isSystem set; the category's own isSystem is
    // not checked. Example: with categories 3 and 5 stored, rows (category 0) and (5, isSystem 1)
    // appear, while (5, isSystem 0) and (9, isSystem 1) do not.
    final String _sql = "SELECT * FROM Notification WHERE categoryId = 0 OR (categoryId IN (SELECT remoteId FROM NotificationCategory) AND isSystem = 1) ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Both tables are observed because the subquery reads NotificationCategory, so saving
    // categories re-runs the list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"Notification","NotificationCategory"}, false, new Callable<List<BoostNotification>>() {
      @Override
      public List<BoostNotification> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
          final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryName");
          final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
          final int _cursorIndexOfIsSystem = CursorUtil.getColumnIndexOrThrow(_cursor, "isSystem");
          final int _cursorIndexOfPictureId = CursorUtil.getColumnIndexOrThrow(_cursor, "pictureId");
          final int _cursorIndexOfSurveyId = CursorUtil.getColumnIndexOrThrow(_cursor, "surveyId");
          final int _cursorIndexOfExpenseId = CursorUtil.getColumnIndexOrThrow(_cursor, "expenseId");
          final int _cursorIndexOfSlotId = CursorUtil.getColumnIndexOrThrow(_cursor, "slotId");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfProjects = CursorUtil.getColumnIndexOrThrow(_cursor, "projects");
          // Each row is mapped the same way as in getNotification, highest id first.
          final List<BoostNotification> _result = new ArrayList<BoostNotification>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BoostNotification _item;
            _item = new BoostNotification();
            _item.id = _cursor.getLong(_cursorIndexOfId);
            _item.body = _cursor.getString(_cursorIndexOfBody);
            _item.title = _cursor.getString(_cursorIndexOfTitle);
            _item.date = _cursor.getLong(_cursorIndexOfDate);
            _item.remoteId = _cursor.getString(_cursorIndexOfRemoteId);
            _item.categoryId = _cursor.getLong(_cursorIndexOfCategoryId);
            _item.categoryName = _cursor.getString(_cursorIndexOfCategoryName);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsRead);
            _item.isRead = _tmp != 0;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsSystem);
            _item.isSystem = _tmp_1 != 0;
            _item.pictureId = _cursor.getString(_cursorIndexOfPictureId);
            _item.surveyId = _cursor.getString(_cursorIndexOfSurveyId);
            _item.expenseId = _cursor.getString(_cursorIndexOfExpenseId);
            _item.slotId = _cursor.getString(_cursorIndexOfSlotId);
            _item.taskId = _cursor.getString(_cursorIndexOfTaskId);
            _item.projects = _cursor.getString(_cursorIndexOfProjects);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<BoostNotification>> getManualListData() {
    // Lists notifications whose categoryId matches a category stored with isSystem 0, whatever the
    // notification's own isSystem; a row with category 0 appears only if such a category has
    // remoteId 0. The list stays empty until categories are saved.
    final String _sql = "SELECT * FROM Notification WHERE categoryId IN (SELECT remoteId FROM NotificationCategory WHERE isSystem = 0) ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Observes both tables, as the subquery reads NotificationCategory.
    return __db.getInvalidationTracker().createLiveData(new String[]{"Notification","NotificationCategory"}, false, new Callable<List<BoostNotification>>() {
      @Override
      public List<BoostNotification> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
          final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryName");
          final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
          final int _cursorIndexOfIsSystem = CursorUtil.getColumnIndexOrThrow(_cursor, "isSystem");
          final int _cursorIndexOfPictureId = CursorUtil.getColumnIndexOrThrow(_cursor, "pictureId");
          final int _cursorIndexOfSurveyId = CursorUtil.getColumnIndexOrThrow(_cursor, "surveyId");
          final int _cursorIndexOfExpenseId = CursorUtil.getColumnIndexOrThrow(_cursor, "expenseId");
          final int _cursorIndexOfSlotId = CursorUtil.getColumnIndexOrThrow(_cursor, "slotId");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfProjects = CursorUtil.getColumnIndexOrThrow(_cursor, "projects");
          final List<BoostNotification> _result = new ArrayList<BoostNotification>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BoostNotification _item;
            _item = new BoostNotification();
            _item.id = _cursor.getLong(_cursorIndexOfId);
            _item.body = _cursor.getString(_cursorIndexOfBody);
            _item.title = _cursor.getString(_cursorIndexOfTitle);
            _item.date = _cursor.getLong(_cursorIndexOfDate);
            _item.remoteId = _cursor.getString(_cursorIndexOfRemoteId);
            _item.categoryId = _cursor.getLong(_cursorIndexOfCategoryId);
            _item.categoryName = _cursor.getString(_cursorIndexOfCategoryName);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsRead);
            _item.isRead = _tmp != 0;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsSystem);
            _item.isSystem = _tmp_1 != 0;
            _item.pictureId = _cursor.getString(_cursorIndexOfPictureId);
            _item.surveyId = _cursor.getString(_cursorIndexOfSurveyId);
            _item.expenseId = _cursor.getString(_cursorIndexOfExpenseId);
            _item.slotId = _cursor.getString(_cursorIndexOfSlotId);
            _item.taskId = _cursor.getString(_cursorIndexOfTaskId);
            _item.projects = _cursor.getString(_cursorIndexOfProjects);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void delete(final List<String> excludedRemoteIds) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Keeps only the notifications whose remoteId is in the list and deletes all others.
    _stringBuilder.append("DELETE FROM Notification WHERE remoteId NOT IN (");
    // A null list throws here, before any SQL runs.
    final int _inputSize = excludedRemoteIds.size();
    // One placeholder per id, so three ids give NOT IN (?,?,?), and the list size is bounded by
    // SQLite's host-parameter limit. An empty list gives NOT IN (), which SQLite accepts and
    // treats as true for every row, so all notifications are deleted.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled on every call, since the SQL text changes with the list length; it is not taken
    // from or returned to a shared pool.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : excludedRemoteIds) {
      // A null entry makes NOT IN false or NULL for every row, so nothing is deleted; with a
      // non-empty list, a row whose own remoteId is NULL also stays, since its test is NULL.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The bound delete runs in one transaction, so observers of Notification refresh once when it
    // commits.
    __db.beginTransaction();
    try {
      // The deleted-row count returned here is dropped.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<BoostNotification>> getAll(final SimpleSQLiteQuery query) {
    // The caller builds the SQL and arguments; the query object stays the caller's and is not
    // released here.
    final SupportSQLiteQuery _internalQuery = query;
    // Only Notification is observed, so a query that also reads other tables does not refresh when
    // only those tables change.
    return __db.getInvalidationTracker().createLiveData(new String[]{"Notification"}, false, new Callable<List<BoostNotification>>() {
      @Override
      public List<BoostNotification> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _internalQuery, false, null);
        try {
          final List<BoostNotification> _result = new ArrayList<BoostNotification>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BoostNotification _item;
            // Rows go through the tolerant converter because the selected columns are not known in
            // advance.
            _item = __entityCursorConverter_comMelvovioBoostDatabaseNotificationBoostNotification(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  // getColumnIndex returns -1 for a column absent from the query, and the matching field keeps its
  // default. Example: SELECT id, title FROM Notification yields objects with body null, date 0 and
  // isRead false.
  private BoostNotification __entityCursorConverter_comMelvovioBoostDatabaseNotificationBoostNotification(Cursor cursor) {
    final BoostNotification _entity;
    final int _cursorIndexOfId = cursor.getColumnIndex("id");
    final int _cursorIndexOfBody = cursor.getColumnIndex("body");
    final int _cursorIndexOfTitle = cursor.getColumnIndex("title");
    final int _cursorIndexOfDate = cursor.getColumnIndex("date");
    final int _cursorIndexOfRemoteId = cursor.getColumnIndex("remoteId");
    final int _cursorIndexOfCategoryId = cursor.getColumnIndex("categoryId");
    final int _cursorIndexOfCategoryName = cursor.getColumnIndex("categoryName");
    final int _cursorIndexOfIsRead = cursor.getColumnIndex("isRead");
    final int _cursorIndexOfIsSystem = cursor.getColumnIndex("isSystem");
    final int _cursorIndexOfPictureId = cursor.getColumnIndex("pictureId");
    final int _cursorIndexOfSurveyId = cursor.getColumnIndex("surveyId");
    final int _cursorIndexOfExpenseId = cursor.getColumnIndex("expenseId");
    final int _cursorIndexOfSlotId = cursor.getColumnIndex("slotId");
    final int _cursorIndexOfTaskId = cursor.getColumnIndex("taskId");
    final int _cursorIndexOfProjects = cursor.getColumnIndex("projects");
    _entity = new BoostNotification();
    // Each field is set only when its column exists, so a partial projection never throws here.
    if (_cursorIndexOfId != -1) {
      _entity.id = cursor.getLong(_cursorIndexOfId);
    }
    if (_cursorIndexOfBody != -1) {
      _entity.body = cursor.getString(_cursorIndexOfBody);
    }
    if (_cursorIndexOfTitle != -1) {
      _entity.title = cursor.getString(_cursorIndexOfTitle);
    }
    if (_cursorIndexOfDate != -1) {
      _entity.date = cursor.getLong(_cursorIndexOfDate);
    }
    if (_cursorIndexOfRemoteId != -1) {
      _entity.remoteId = cursor.getString(_cursorIndexOfRemoteId);
    }
    if (_cursorIndexOfCategoryId != -1) {
      _entity.categoryId = cursor.getLong(_cursorIndexOfCategoryId);
    }
    if (_cursorIndexOfCategoryName != -1) {
      _entity.categoryName = cursor.getString(_cursorIndexOfCategoryName);
    }
    if (_cursorIndexOfIsRead != -1) {
      final int _tmp;
      _tmp = cursor.getInt(_cursorIndexOfIsRead);
      _entity.isRead = _tmp != 0;
    }
    if (_cursorIndexOfIsSystem != -1) {
      final int _tmp_1;
      _tmp_1 = cursor.getInt(_cursorIndexOfIsSystem);
      _entity.isSystem = _tmp_1 != 0;
    }
    if (_cursorIndexOfPictureId != -1) {
      _entity.pictureId = cursor.getString(_cursorIndexOfPictureId);
    }
    if (_cursorIndexOfSurveyId != -1) {
      _entity.surveyId = cursor.getString(_cursorIndexOfSurveyId);
    }
    if (_cursorIndexOfExpenseId != -1) {
      _entity.expenseId = cursor.getString(_cursorIndexOfExpenseId);
    }
    if (_cursorIndexOfSlotId != -1) {
      _entity.slotId = cursor.getString(_cursorIndexOfSlotId);
    }
    if (_cursorIndexOfTaskId != -1) {
      _entity.taskId = cursor.getString(_cursorIndexOfTaskId);
    }
    if (_cursorIndexOfProjects != -1) {
      _entity.projects = cursor.getString(_cursorIndexOfProjects);
    }
    return _entity;
  }
}
