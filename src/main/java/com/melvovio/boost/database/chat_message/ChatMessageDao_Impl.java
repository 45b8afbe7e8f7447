/*
 * Stores chat messages in the ChatMessage table through Room and reads them back as ChatMessage or
 * ChatMessageList objects. Inserts go through one insertion adapter that flattens an optional
 * QuoteMsg into four quote columns. Each update or delete goes through its own reusable shared
 * statement: acquire it, bind arguments, run it inside a transaction, then release it in finally.
 * Reads bind a pooled RoomSQLiteQuery, map the cursor, then close the cursor and release the
 * query. When a row's four quote columns are all NULL, the readers rebuild it with a null quote,
 * which mirrors how insert writes a missing quote. getMessages returns LiveData that re-runs its
 * query whenever the ChatMessage table changes, so the writers here drive its updates.
 */
package com.melvovio.boost.database.chat_message;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements ChatMessageDao over a single RoomDatabase. The constructor builds the insertion
 * adapter and the seven shared statements once, and every method call reuses them.
 */
@SuppressWarnings("unchecked")
public final class ChatMessageDao_Impl implements ChatMessageDao {
  /**
   * The database that every statement and query runs on. It also supplies the invalidation tracker
   * that getMessages uses to re-run its query after writes.
   */
  private final RoomDatabase __db;

  /**
   * Turns a ChatMessage into the 16 positional arguments of the INSERT. Both insert overloads use
   * it.
   */
  private final EntityInsertionAdapter<ChatMessage> __insertionAdapterOfChatMessage;

  /**
   * Shared statement for updateStatus(id, status). Each use pairs acquire with release, and
   * release runs in finally so a failed update still gives the statement back.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

  private final SharedSQLiteStatement __preparedStmtOfUpdateStatusByRemoteId;

  private final SharedSQLiteStatement __preparedStmtOfUpdateCategoryByRemoteId;

  /**
   * The _1 suffix marks the statement behind the three-argument updateStatus overload, which also
   * writes remoteMsgId.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateStatus_1;

  private final SharedSQLiteStatement __preparedStmtOfUpdateTime;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Statement behind checkUnreadMessages. Only remoteId is bound; the status values 202 and 201
   * are fixed in the SQL text.
   */
  private final SharedSQLiteStatement __preparedStmtOfCheckUnreadMessages;

  public ChatMessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatMessage = new EntityInsertionAdapter<ChatMessage>(__db) {
      @Override
      public String createQuery() {
        // With INSERT OR ABORT, a constraint conflict such as a duplicate key fails the statement
        // with an exception instead of replacing the row. nullif(?, 0) writes an id of 0 as NULL
        // and passes any other id through unchanged.
        return "INSERT OR ABORT INTO `ChatMessage` (`id`,`parentId`,`remoteId`,`remoteMsgId`,`isPersonal`,`title`,`manager`,`body`,`date`,`dateRead`,`status`,`categoryTitle`,`quoteIsPersonal`,`quoteManager`,`quoteMsg`,`quoteDate`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatMessage value) {
        // Bind positions 1 to 16 must follow the column order in createQuery exactly. Moving a
        // column in the SQL without moving its bind would store values in the wrong columns.
        stmt.bindLong(1, value.id);
        if (value.parentId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.parentId);
        }
        if (value.remoteId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.remoteId);
        }
        stmt.bindLong(4, value.remoteMsgId);
        final int _tmp;
        // Booleans are stored as 1 or 0. The readers map any nonzero value back to true.
        _tmp = value.isPersonal ? 1 : 0;
        stmt.bindLong(5, _tmp);
        if (value.title == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.title);
        }
        if (value.manager == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.manager);
        }
        if (value.body == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.body);
        }
        stmt.bindLong(9, value.date);
        stmt.bindLong(10, value.dateRead);
        stmt.bindLong(11, value.status);
        if (value.categoryTitle == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.categoryTitle);
        }
        // If quote is null, all four quote columns get NULL. That all-NULL group is exactly what
        // the readers test to return a null quote. A non-null quote always binds integers at
        // positions 13 and 16, so it never reads back as null.
        final QuoteMsg _tmpQuote = value.quote;
        if (_tmpQuote != null) {
          final int _tmp_1;
          _tmp_1 = _tmpQuote.quoteIsPersonal ? 1 : 0;
          stmt.bindLong(13, _tmp_1);
          if (_tmpQuote.quoteManager == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpQuote.quoteManager);
          }
          if (_tmpQuote.quoteMsg == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpQuote.quoteMsg);
          }
          stmt.bindLong(16, _tmpQuote.quoteDate);
        } else {
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
        }
      }
    };
    // Updates a row by its local id, unlike the statements below that match on remoteMsgId.
    this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE chatmessage SET status = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStatusByRemoteId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on remoteMsgId, so it can update several rows at once.
        final String _query = "UPDATE chatmessage SET status = ? WHERE remoteMsgId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCategoryByRemoteId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets categoryTitle on every row with the given remoteMsgId.
        final String _query = "UPDATE chatmessage SET categoryTitle = ? WHERE remoteMsgId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStatus_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholders run status, remoteMsgId, id. The overload binds its arguments in that
        // order, which is not the order of its parameters.
        final String _query = "UPDATE chatmessage SET status = ?, remoteMsgId = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rewrites only the date column. Every read that orders by date sees the new value, so a
        // row can move within getMessages or getLastMessage.
        final String _query = "UPDATE chatmessage SET date = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause and empties the whole table.
        final String _query = "DELETE FROM ChatMessage";
        return _query;
      }
    };
    this.__preparedStmtOfCheckUnreadMessages = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows that match both conditions change. Rows with another status or another
        // remoteId are left as they are.
        final String _query = "UPDATE chatmessage SET status = 201 WHERE status = 202 AND remoteId = ?";
        return _query;
      }
    };
  }

  /**
   * Returns the id reported by insertAndReturnId for the new row. If the insert aborts, the
   * exception skips setTransactionSuccessful, so endTransaction rolls back and nothing is stored.
   */
  @Override
  public long insert(final ChatMessage chatMessage) {
    // Every blocking method here starts with this check, which stops it from running inside a Room
    // suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfChatMessage.insertAndReturnId(chatMessage);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The whole list is inserted in one transaction. One failing row, for example a duplicate id,
   * rolls back every row of the batch. An empty list commits an empty transaction.
   */
  @Override
  public void insert(final List<ChatMessage> chatMessages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfChatMessage.insert(chatMessages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Binds status to placeholder 1 and id to placeholder 2, matching the SQL rather than the
   * parameter order. An id with no row updates zero rows and raises no error.
   */
  @Override
  public void updateStatus(final long id, final int status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, status);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    // Arguments are bound before the transaction begins. Only executeUpdateDelete runs inside it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction, so the statement is handed back only once the
      // transaction is closed, on success or failure alike.
      __preparedStmtOfUpdateStatus.release(_stmt);
    }
  }

  @Override
  public void updateStatusByRemoteId(final int remoteMsgId, final int status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatusByRemoteId.acquire();
    int _argIndex = 1;
    // Every row carrying that remoteMsgId gets the new status.
    _stmt.bindLong(_argIndex, status);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, remoteMsgId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateStatusByRemoteId.release(_stmt);
    }
  }

  @Override
  public void updateCategoryByRemoteId(final int remoteMsgId, final String category) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCategoryByRemoteId.acquire();
    int _argIndex = 1;
    if (category == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, category);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, remoteMsgId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateCategoryByRemoteId.release(_stmt);
    }
  }

  @Override
  public void updateStatus(final long id, final int status, final int remoteMsgId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus_1.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, status);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, remoteMsgId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateStatus_1.release(_stmt);
    }
  }

  @Override
  public void updateTime(final long id, final long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTime.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, time);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateTime.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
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
  public void checkUnreadMessages(final String remoteId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfCheckUnreadMessages.acquire();
    int _argIndex = 1;
    if (remoteId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, remoteId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfCheckUnreadMessages.release(_stmt);
    }
  }

  @Override
  public LiveData<List<ChatMessageList>> getMessages(final String parent,
      final String remoteId) {
    // Unlike getMessagesPreLoad, this also selects the four quote columns, so each item's quote is
    // filled. Rows with equal date have no defined order among themselves.
    final String _sql = "SELECT id, title, body, date, status, isPersonal, categoryTitle, manager, remoteMsgId, quoteIsPersonal, quoteDate, quoteManager, quoteMsg FROM ChatMessage WHERE parentId = ? AND remoteId = ? ORDER BY date DESC LIMIT 45";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null parent or remoteId is bound as NULL, and the equality then matches nothing, so the
    // list is empty.
    if (parent == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, parent);
    }
    _argIndex = 2;
    if (remoteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, remoteId);
    }
    // Watches only the ChatMessage table. The false argument runs each re-query outside a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ChatMessage"}, false, new Callable<List<ChatMessageList>>() {
      @Override
      public List<ChatMessageList> call() throws Exception {
        // Reuses the same bound _statement on every re-run. That is why it can only be released in
        // finalize, not after each query.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop. A missing column throws
          // instead of reading the wrong data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfIsPersonal = CursorUtil.getColumnIndexOrThrow(_cursor, "isPersonal");
          final int _cursorIndexOfCategoryTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryTitle");
          final int _cursorIndexOfManager = CursorUtil.getColumnIndexOrThrow(_cursor, "manager");
          final int _cursorIndexOfRemoteMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteMsgId");
          final int _cursorIndexOfQuoteIsPersonal = CursorUtil.getColumnIndexOrThrow(_cursor, "quoteIsPersonal");
          final int _cursorIndexOfQuoteDate = CursorUtil.getColumnIndexOrThrow(_cursor, "quoteDate");
          final int _cursorIndexOfQuoteManager = CursorUtil.getColumnIndexOrThrow(_cursor, "quoteManager");
          final int _cursorIndexOfQuoteMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "quoteMsg");
          // The list is pre-sized to the row count, so an empty result yields an empty list, not
          // null.
          final List<ChatMessageList> _result = new ArrayList<ChatMessageList>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ChatMessageList _item;
            final QuoteMsg _tmpQuote;
            // A quote is built whenever at least one of the four quote columns is not NULL. A row
            // that insert wrote with a null quote has all four NULL and gets a null quote back.
            if (_cursor.isNull(_cursorIndexOfQuoteIsPersonal) && _cursor.isNull(_cursorIndexOfQuoteDate) && _cursor.isNull(_cursorIndexOfQuoteManager) && _cursor.isNull(_cursorIndexOfQuoteMsg)) {
              _tmpQuote = null;
            } else {
              _tmpQuote = new QuoteMsg();
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfQuoteIsPersonal);
              _tmpQuote.quoteIsPersonal = _tmp != 0;
              _tmpQuote.quoteDate = _cursor.getLong(_cursorIndexOfQuoteDate);
              _tmpQuote.quoteManager = _cursor.getString(_cursorIndexOfQuoteManager);
              _tmpQuote.quoteMsg = _cursor.getString(_cursorIndexOfQuoteMsg);
            }
            _item = new ChatMessageList();
            _item.id = _cursor.getLong(_cursorIndexOfId);
            _item.title = _cursor.getString(_cursorIndexOfTitle);
            _item.body = _cursor.getString(_cursorIndexOfBody);
            _item.date = _cursor.getLong(_cursorIndexOfDate);
            _item.status = _cursor.getInt(_cursorIndexOfStatus);
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsPersonal);
            _item.isPersonal = _tmp_1 != 0;
            _item.categoryTitle = _cursor.getString(_cursorIndexOfCategoryTitle);
            _item.manager = _cursor.getString(_cursorIndexOfManager);
            _item.remoteMsgId = _cursor.getInt(_cursorIndexOfRemoteMsgId);
            _item.quote = _tmpQuote;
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
  public List<ChatMessageList> getMessagesPreLoad(final String parent,
      final String remoteId) {
    final String _sql = "SELECT id, title, body, date, status, isPersonal, categoryTitle, manager, remoteMsgId FROM ChatMessage WHERE parentId = ? AND remoteId = ? ORDER BY date DESC LIMIT 45";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (parent == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, parent);
    }
    _argIndex = 2;
    if (remoteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, remoteId);
    }
    // The check runs after binding and before the query, the same order used by the other
    // synchronous reads below.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfIsPersonal = CursorUtil.getColumnIndexOrThrow(_cursor, "isPersonal");
      final int _cursorIndexOfCategoryTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryTitle");
      final int _cursorIndexOfManager = CursorUtil.getColumnIndexOrThrow(_cursor, "manager");
      final int _cursorIndexOfRemoteMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteMsgId");
      final List<ChatMessageList> _result = new ArrayList<ChatMessageList>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChatMessageList _item;
        _item = new ChatMessageList();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.body = _cursor.getString(_cursorIndexOfBody);
        _item.date = _cursor.getLong(_cursorIndexOfDate);
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsPersonal);
        _item.isPersonal = _tmp != 0;
        _item.categoryTitle = _cursor.getString(_cursorIndexOfCategoryTitle);
        _item.manager = _cursor.getString(_cursorIndexOfManager);
        _item.remoteMsgId = _cursor.getInt(_cursorIndexOfRemoteMsgId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The query goes back to the pool only after the cursor is closed, on every path, including
      // a failed mapping.
      _statement.release();
    }
  }

  @Override
  public ChatMessage getMessage(final String parent, final String remoteId, final String body,
      final long date) {
    final String _sql = "SELECT * FROM chatmessage WHERE parentId = ? AND remoteId = ? AND body = ? AND date = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (parent == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, parent);
    }
    _argIndex = 2;
    if (remoteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, remoteId);
    }
    _argIndex = 3;
    if (body == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, body);
    }
    _argIndex = 4;
    _statement.bindLong(_argIndex, date);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
      final int _cursorIndexOfRemoteMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteMsgId");
      final int _cursorIndexOfIsPersonal = CursorUtil.getColumnIndexOrThrow(_cursor, "isPersonal");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfManager = CursorUtil.getColumnIndexOrThrow(_cursor, "manager");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfDateRead = CursorUtil.getColumnIndexOrThrow(_cursor, "dateRead");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfCategoryTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryTitle");
      final int _cursorIndexOfQuoteIsPersonal = CursorUtil.getColumnIndexOrThrow(_cursor, "quoteIsPersonal");
      final int _cursorIndexOfQuoteManager = CursorUtil.getColumnIndexOrThrow(_cursor, "quoteManager");
      final int _cursorIndexOfQuoteMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "quoteMsg");
      final int _cursorIndexOfQuoteDate = CursorUtil.getColumnIndexOrThrow(_cursor, "quoteDate");
      final ChatMessage _result;
      // An empty cursor yields null rather than an exception.
      if (_cursor.moveToFirst()) {
        final QuoteMsg _tmpQuote;
        // Same rule as in getMessages: the quote is null only when all four quote columns are
        // NULL.
        if (_cursor.isNull(_cursorIndexOfQuoteIsPersonal) && _cursor.isNull(_cursorIndexOfQuoteManager) && _cursor.isNull(_cursorIndexOfQuoteMsg) && _cursor.isNull(_cursorIndexOfQuoteDate)) {
          _tmpQuote = null;
        } else {
          _tmpQuote = new QuoteMsg();
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfQuoteIsPersonal);
          _tmpQuote.quoteIsPersonal = _tmp != 0;
          _tmpQuote.quoteManager = _cursor.getString(_cursorIndexOfQuoteManager);
          _tmpQuote.quoteMsg = _cursor.getString(_cursorIndexOfQuoteMsg);
          _tmpQuote.quoteDate = _cursor.getLong(_cursorIndexOfQuoteDate);
        }
        _result = new ChatMessage();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.parentId = _cursor.getString(_cursorIndexOfParentId);
        _result.remoteId = _cursor.getString(_cursorIndexOfRemoteId);
        _result.remoteMsgId = _cursor.getInt(_cursorIndexOfRemoteMsgId);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsPersonal);
        _result.isPersonal = _tmp_1 != 0;
        _result.title = _cursor.getString(_cursorIndexOfTitle);
        _result.manager = _cursor.getString(_cursorIndexOfManager);
        _result.body = _cursor.getString(_cursorIndexOfBody);
        _result.date = _cursor.getLong(_cursorIndexOfDate);
        _result.dateRead = _cursor.getLong(_cursorIndexOfDateRead);
        _result.status = _cursor.getInt(_cursorIndexOfStatus);
        _result.categoryTitle = _cursor.getString(_cursorIndexOfCategoryTitle);
        _result.quote = _tmpQuote;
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
  public Long getMessageId(final String parent, final String remoteId, final String body,
      final int remoteMsgId) {
    final String _sql = "SELECT id FROM chatmessage WHERE parentId = ? AND remoteId = ? AND body = ? AND remoteMsgId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (parent == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, parent);
    }
    _argIndex = 2;
    if (remoteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, remoteId);
    }
    _argIndex = 3;
    if (body == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, body);
    }
    _argIndex = 4;
    _statement.bindLong(_argIndex, remoteMsgId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Long _result;
      if(_cursor.moveToFirst()) {
        // Column 0 is the only column selected, id, so no name lookup is needed.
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
  public Integer getMessageStatus(final String parent, final String remoteId, final String body,
      final int remoteMsgId) {
    final String _sql = "SELECT status FROM chatmessage WHERE parentId = ? AND remoteId = ? AND body = ? AND remoteMsgId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (parent == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, parent);
    }
    _argIndex = 2;
    if (remoteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, remoteId);
    }
    _argIndex = 3;
    if (body == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, body);
    }
    _argIndex = 4;
    _statement.bindLong(_argIndex, remoteMsgId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Integer _result;
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getInt(0);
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
  public ChatMessage getMessage(final String parent, final String remoteId, final String body,
      final int remoteMsgId) {
    final String _sql = "SELECT * FROM chatmessage WHERE parentId = ? AND remoteId = ? AND body = ? AND remoteMsgId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (parent == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, parent);
    }
    _argIndex = 2;
    if (remoteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, remoteId);
    }
    _argIndex = 3;
    if (body == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, body);
    }
    _argIndex = 4;
    _statement.bindLong(_argIndex, remoteMsgId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
      final int _cursorIndexOfRemoteMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteMsgId");
      final int _cursorIndexOfIsPersonal = CursorUtil.getColumnIndexOrThrow(_cursor, "isPersonal");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfManager = CursorUtil.getColumnIndexOrThrow(_cursor, "manager");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfDateRead = CursorUtil.getColumnIndexOrThrow(_cursor, "dateRead");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfCategoryTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryTitle");
      final int _cursorIndexOfQuoteIsPersonal = CursorUtil.getColumnIndexOrThrow(_cursor, "quoteIsPersonal");
      final int _cursorIndexOfQuoteManager = CursorUtil.getColumnIndexOrThrow(_cursor, "quoteManager");
      final int _cursorIndexOfQuoteMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "quoteMsg");
      final int _cursorIndexOfQuoteDate = CursorUtil.getColumnIndexOrThrow(_cursor, "quoteDate");
      final ChatMessage _result;
      // Reads only the first row, and as with the date overload, which row comes first is not
      // defined when several match.
      if (_cursor.moveToFirst()) {
        final QuoteMsg _tmpQuote;
        if (_cursor.isNull(_cursorIndexOfQuoteIsPersonal) && _cursor.isNull(_cursorIndexOfQuoteManager) && _cursor.isNull(_cursorIndexOfQuoteMsg) && _cursor.isNull(_cursorIndexOfQuoteDate)) {
          _tmpQuote = null;
        } else {
          _tmpQuote = new QuoteMsg();
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfQuoteIsPersonal);
          _tmpQuote.quoteIsPersonal = _tmp != 0;
          _tmpQuote.quoteManager = _cursor.getString(_cursorIndexOfQuoteManager);
          _tmpQuote.quoteMsg = _cursor.getString(_cursorIndexOfQuoteMsg);
          _tmpQuote.quoteDate = _cursor.getLong(_cursorIndexOfQuoteDate);
        }
        _result = new ChatMessage();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.parentId = _cursor.getString(_cursorIndexOfParentId);
        _result.remoteId = _cursor.getString(_cursorIndexOfRemoteId);
        _result.remoteMsgId = _cursor.getInt(_cursorIndexOfRemoteMsgId);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsPersonal);
        _result.isPersonal = _tmp_1 != 0;
        _result.title = _cursor.getString(_cursorIndexOfTitle);
        _result.manager = _cursor.getString(_cursorIndexOfManager);
        _result.body = _cursor.getString(_cursorIndexOfBody);
        _result.date = _cursor.getLong(_cursorIndexOfDate);
        _result.dateRead = _cursor.getLong(_cursorIndexOfDateRead);
        _result.status = _cursor.getInt(_cursorIndexOfStatus);
        _result.categoryTitle = _cursor.getString(_cursorIndexOfCategoryTitle);
        _result.quote = _tmpQuote;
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
  public Integer getMessageStatus(final long id) {
    final String _sql = "SELECT status FROM chatmessage WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Integer _result;
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getInt(0);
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
  public Integer getMessageStatusByRemoteId(final int remoteMsgId) {
    // If several rows share that remoteMsgId, only the status of the first row returned is
    // reported.
    final String _sql = "SELECT status FROM chatmessage WHERE remoteMsgId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, remoteMsgId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Integer _result;
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getInt(0);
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
  public ChatMessage getLastMessage(final String parentId, final String remoteId) {
    final String _sql = "SELECT * FROM chatmessage WHERE parentId = ? AND remoteId = ? ORDER BY date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (parentId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, parentId);
    }
    _argIndex = 2;
    if (remoteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, remoteId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
      final int _cursorIndexOfRemoteMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteMsgId");
      final int _cursorIndexOfIsPersonal = CursorUtil.getColumnIndexOrThrow(_cursor, "isPersonal");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfManager = CursorUtil.getColumnIndexOrThrow(_cursor, "manager");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfDateRead = CursorUtil.getColumnIndexOrThrow(_cursor, "dateRead");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfCategoryTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryTitle");
      final int _cursorIndexOfQuoteIsPersonal = CursorUtil.getColumnIndexOrThrow(_cursor, "quoteIsPersonal");
      final int _cursorIndexOfQuoteManager = CursorUtil.getColumnIndexOrThrow(_cursor, "quoteManager");
      final int _cursorIndexOfQuoteMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "quoteMsg");
      final int _cursorIndexOfQuoteDate = CursorUtil.getColumnIndexOrThrow(_cursor, "quoteDate");
      final ChatMessage _result;
      // Only the first row of the sorted cursor is mapped.
      if (_cursor.moveToFirst()) {
        final QuoteMsg _tmpQuote;
        if (_cursor.isNull(_cursorIndexOfQuoteIsPersonal) && _cursor.isNull(_cursorIndexOfQuoteManager) && _cursor.isNull(_cursorIndexOfQuoteMsg) && _cursor.isNull(_cursorIndexOfQuoteDate)) {
          _tmpQuote = null;
        } else {
          _tmpQuote = new QuoteMsg();
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfQuoteIsPersonal);
          _tmpQuote.quoteIsPersonal = _tmp != 0;
          _tmpQuote.quoteManager = _cursor.getString(_cursorIndexOfQuoteManager);
          _tmpQuote.quoteMsg = _cursor.getString(_cursorIndexOfQuoteMsg);
          _tmpQuote.quoteDate = _cursor.getLong(_cursorIndexOfQuoteDate);
        }
        _result = new ChatMessage();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.parentId = _cursor.getString(_cursorIndexOfParentId);
        _result.remoteId = _cursor.getString(_cursorIndexOfRemoteId);
        _result.remoteMsgId = _cursor.getInt(_cursorIndexOfRemoteMsgId);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsPersonal);
        _result.isPersonal = _tmp_1 != 0;
        _result.title = _cursor.getString(_cursorIndexOfTitle);
        _result.manager = _cursor.getString(_cursorIndexOfManager);
        _result.body = _cursor.getString(_cursorIndexOfBody);
        _result.date = _cursor.getLong(_cursorIndexOfDate);
        _result.dateRead = _cursor.getLong(_cursorIndexOfDateRead);
        _result.status = _cursor.getInt(_cursorIndexOfStatus);
        _result.categoryTitle = _cursor.getString(_cursorIndexOfCategoryTitle);
        _result.quote = _tmpQuote;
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
  public List<ChatMessage> getUnreadMessages(final String remoteId) {
    final String _sql = "SELECT * FROM chatmessage WHERE remoteId = ? AND status = 202 ORDER BY date DESC";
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
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
      final int _cursorIndexOfRemoteMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteMsgId");
      final int _cursorIndexOfIsPersonal = CursorUtil.getColumnIndexOrThrow(_cursor, "isPersonal");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfManager = CursorUtil.getColumnIndexOrThrow(_cursor, "manager");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfDateRead = CursorUtil.getColumnIndexOrThrow(_cursor, "dateRead");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfCategoryTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryTitle");
      final int _cursorIndexOfQuoteIsPersonal = CursorUtil.getColumnIndexOrThrow(_cursor, "quoteIsPersonal");
      final int _cursorIndexOfQuoteManager = CursorUtil.getColumnIndexOrThrow(_cursor, "quoteManager");
      final int _cursorIndexOfQuoteMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "quoteMsg");
      final int _cursorIndexOfQuoteDate = CursorUtil.getColumnIndexOrThrow(_cursor, "quoteDate");
      // Unlike getMessages, each item here is a full ChatMessage that includes parentId, remoteId
      // and dateRead.
      final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChatMessage _item;
        final QuoteMsg _tmpQuote;
        // Each row gets its own quote check, so quoted and unquoted messages can be mixed in one
        // result.
        if (_cursor.isNull(_cursorIndexOfQuoteIsPersonal) && _cursor.isNull(_cursorIndexOfQuoteManager) && _cursor.isNull(_cursorIndexOfQuoteMsg) && _cursor.isNull(_cursorIndexOfQuoteDate)) {
          _tmpQuote = null;
        } else {
          _tmpQuote = new QuoteMsg();
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfQuoteIsPersonal);
          _tmpQuote.quoteIsPersonal = _tmp != 0;
          _tmpQuote.quoteManager = _cursor.getString(_cursorIndexOfQuoteManager);
          _tmpQuote.quoteMsg = _cursor.getString(_cursorIndexOfQuoteMsg);
          _tmpQuote.quoteDate = _cursor.getLong(_cursorIndexOfQuoteDate);
        }
        _item = new ChatMessage();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.parentId = _cursor.getString(_cursorIndexOfParentId);
        _item.remoteId = _cursor.getString(_cursorIndexOfRemoteId);
        _item.remoteMsgId = _cursor.getInt(_cursorIndexOfRemoteMsgId);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsPersonal);
        _item.isPersonal = _tmp_1 != 0;
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.manager = _cursor.getString(_cursorIndexOfManager);
        _item.body = _cursor.getString(_cursorIndexOfBody);
        _item.date = _cursor.getLong(_cursorIndexOfDate);
        _item.dateRead = _cursor.getLong(_cursorIndexOfDateRead);
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        _item.categoryTitle = _cursor.getString(_cursorIndexOfCategoryTitle);
        _item.quote = _tmpQuote;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
