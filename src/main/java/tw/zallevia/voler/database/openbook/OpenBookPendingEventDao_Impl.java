/*
 * Stores and queries rows of the OpenBookPendingEvents table through the Room library's blocking
 * connection API. Each public method passes a lambda to DBUtil.performBlocking, which supplies a
 * SQLiteConnection to a matching body helper. That helper prepares one statement, binds arguments
 * in placeholder order, steps it and closes it in a finally block. Writes ask for a writable
 * connection inside a transaction; reads ask for a read-only one without a transaction. Insert and
 * full-row update use two adapters built once in the constructor, while every other operation uses
 * inline SQL. Rows carry retry bookkeeping (attemptCount, nextRetryAt, createdAt), which the due,
 * stalled, expired and oldest queries filter and sort on.
 */
package tw.zallevia.voler.database.openbook;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;



/**
 * Implements OpenBookPendingEventDao over a single RoomDatabase. All fields are final and both
 * adapters hold no state of their own, so calls do not affect one another except through the rows
 * they read and write.
 */
public final class OpenBookPendingEventDao_Impl implements OpenBookPendingEventDao {
   /**
    * This database is handed to every performBlocking call and supplies the connection, plus the
    * transaction for writes.
    */
   private final RoomDatabase __db;
   /**
    * Built once and reused by every insert call; it binds all twelve columns of an entity to the
    * INSERT OR REPLACE statement.
    */
   private final EntityInsertAdapter<OpenBookPendingEvent> __insertAdapterOfOpenBookPendingEvent;
   /**
    * Built once and reused by every update call; it binds the twelve SET columns, then the id a
    * second time for the WHERE clause.
    */
   private final EntityDeleteOrUpdateAdapter<OpenBookPendingEvent> __updateAdapterOfOpenBookPendingEvent;

   /**
    * Only stores the database and builds the two adapters. No SQL runs here; statements are
    * prepared later, on each call, from the adapters' query strings.
    */
   public OpenBookPendingEventDao_Impl(RoomDatabase __db) {
      this.__db = __db;
      this.__insertAdapterOfOpenBookPendingEvent = new EntityInsertAdapter<OpenBookPendingEvent>() {
         @Override
         public String createQuery() {
            // OR REPLACE means a row that breaks a unique or primary key constraint is deleted and
            // this one written in its place, so inserting an entity whose key already exists
            // overwrites that row rather than failing. nullif(?, 0) sends an id of 0 as NULL
            // instead of storing a literal 0 key.
            return "INSERT OR REPLACE INTO `OpenBookPendingEvents` (`id`,`accountId`,`siteId`,`siteAccountId`,`bookId`,`rentalSeqNo`,`createdAt`,`updatedAt`,`attemptCount`,`nextRetryAt`,`lastStatus`,`lastError`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
         }

         @Override
         public void bind(SQLiteStatement statement, OpenBookPendingEvent entity) {
            // Bind positions follow the column list in createQuery, from 1 for id to 12 for
            // lastError. Reordering either side without the other would write values into the
            // wrong columns.
            statement.bindLong(1, entity.getId());
            // Each nullable text field binds SQL NULL explicitly, because bindText takes a
            // non-null String.
            if (entity.getAccountId() == null) {
               statement.bindNull(2);
            } else {
               statement.bindText(2, entity.getAccountId());
            }

            if (entity.getSiteId() == null) {
               statement.bindNull(3);
            } else {
               statement.bindText(3, entity.getSiteId());
            }

            if (entity.getSiteAccountId() == null) {
               statement.bindNull(4);
            } else {
               statement.bindText(4, entity.getSiteAccountId());
            }

            if (entity.getBookId() == null) {
               statement.bindNull(5);
            } else {
               statement.bindText(5, entity.getBookId());
            }

            // rentalSeqNo is a nullable Long; the else branch unboxes it for bindLong.
            if (entity.getRentalSeqNo() == null) {
               statement.bindNull(6);
            } else {
               statement.bindLong(6, entity.getRentalSeqNo());
            }

            // createdAt, updatedAt, attemptCount and nextRetryAt are bound with no null check, so
            // these four columns always receive a number.
            statement.bindLong(7, entity.getCreatedAt());
            statement.bindLong(8, entity.getUpdatedAt());
            // attemptCount is widened from int to long for binding; every read narrows it back
            // with an int cast.
            statement.bindLong(9, (long)entity.getAttemptCount());
            statement.bindLong(10, entity.getNextRetryAt());
            // lastStatus is a nullable Integer, so a missing status stays NULL and is never stored
            // as some numeric code.
            if (entity.getLastStatus() == null) {
               statement.bindNull(11);
            } else {
               statement.bindLong(11, (long)entity.getLastStatus());
            }

            if (entity.getLastError() == null) {
               statement.bindNull(12);
            } else {
               statement.bindText(12, entity.getLastError());
            }

         }
      };
      this.__updateAdapterOfOpenBookPendingEvent = new EntityDeleteOrUpdateAdapter<OpenBookPendingEvent>() {
         @Override
         public String createQuery() {
            // OR ABORT makes a constraint violation fail this statement and undo its changes, and
            // the error reaches the caller. WHERE id = ? matches by key: if no row has that id,
            // nothing changes and no error is raised.
            return "UPDATE OR ABORT `OpenBookPendingEvents` SET `id` = ?,`accountId` = ?,`siteId` = ?,`siteAccountId` = ?,`bookId` = ?,`rentalSeqNo` = ?,`createdAt` = ?,`updatedAt` = ?,`attemptCount` = ?,`nextRetryAt` = ?,`lastStatus` = ?,`lastError` = ? WHERE `id` = ?";
         }

         @Override
         public void bind(SQLiteStatement statement, OpenBookPendingEvent entity) {
            // Positions 1 to 12 mirror the insert adapter, but without nullif, so an id of 0 is
            // written as 0. Setting id to the same value it is matched on leaves the row's key
            // unchanged.
            statement.bindLong(1, entity.getId());
            if (entity.getAccountId() == null) {
               statement.bindNull(2);
            } else {
               statement.bindText(2, entity.getAccountId());
            }

            if (entity.getSiteId() == null) {
               statement.bindNull(3);
            } else {
               statement.bindText(3, entity.getSiteId());
            }

            if (entity.getSiteAccountId() == null) {
               statement.bindNull(4);
            } else {
               statement.bindText(4, entity.getSiteAccountId());
            }

            if (entity.getBookId() == null) {
               statement.bindNull(5);
            } else {
               statement.bindText(5, entity.getBookId());
            }

            if (entity.getRentalSeqNo() == null) {
               statement.bindNull(6);
            } else {
               statement.bindLong(6, entity.getRentalSeqNo());
            }

            statement.bindLong(7, entity.getCreatedAt());
            statement.bindLong(8, entity.getUpdatedAt());
            statement.bindLong(9, (long)entity.getAttemptCount());
            statement.bindLong(10, entity.getNextRetryAt());
            if (entity.getLastStatus() == null) {
               statement.bindNull(11);
            } else {
               statement.bindLong(11, (long)entity.getLastStatus());
            }

            if (entity.getLastError() == null) {
               statement.bindNull(12);
            } else {
               statement.bindText(12, entity.getLastError());
            }

            // Position 13 fills the WHERE clause. It binds the same id as position 1, which is
            // what keeps the row's key fixed during an update.
            statement.bindLong(13, entity.getId());
         }
      };
   }

   /**
    * Returns an empty list because no type converters are needed: every field binds directly as
    * text or an integer.
    */
   public static List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
   }

   /**
    * Counts every row in the table, across all accounts.
    */
   private static int countAllBody(SQLiteConnection _connection) {
      String _sql = "SELECT COUNT(*) FROM OpenBookPendingEvents";
      SQLiteStatement _stmt = _connection.prepare(_sql);

      int _count;
      try {
         // COUNT(*) returns one row even on an empty table, holding 0 there. The else branch gives
         // 0 only when the statement produces no row at all.
         if (_stmt.step()) {
            // The 64-bit count is narrowed to int by this cast.
            _count = (int)_stmt.getLong(0);
         } else {
            _count = 0;
         }
      } finally {
         // Closing in finally releases the prepared statement even if step or getLong throws.
         // Every body method in this class closes its statement the same way.
         _stmt.close();
      }

      return _count;
   }

   /**
    * A null accountId binds NULL. Because accountId = NULL is never true in SQL, the count is then
    * 0, not the number of rows whose accountId is NULL.
    */
   private static int countByAccountBody(String accountId, SQLiteConnection _connection) {
      String _sql = "SELECT COUNT(*) FROM OpenBookPendingEvents WHERE accountId = ?";
      SQLiteStatement _stmt = _connection.prepare(_sql);

      int _count;
      try {
         if (accountId == null) {
            _stmt.bindNull(1);
         } else {
            _stmt.bindText(1, accountId);
         }

         boolean _result = _stmt.step();
         if (_result) {
            _count = (int)_stmt.getLong(0);
         } else {
            _count = 0;
         }
      } finally {
         _stmt.close();
      }

      return _count;
   }

   /**
    * Counts an account's rows whose attemptCount has reached maxRetries. For example, with
    * maxRetries 3, rows at 2, 3 and 4 attempts give a count of 2, since the test is >= and the row
    * at 2 falls short.
    */
   public static int countStalledByAccountBody(String accountId, int maxRetries, SQLiteConnection _connection) {
      String _sql = "SELECT COUNT(*) FROM OpenBookPendingEvents WHERE accountId = ? AND attemptCount >= ?";
      SQLiteStatement _stmt = _connection.prepare(_sql);

      int _count;
      try {
         if (accountId == null) {
            _stmt.bindNull(1);
         } else {
            _stmt.bindText(1, accountId);
         }

         // maxRetries fills placeholder 2, after the account filter.
         _stmt.bindLong(2, (long)maxRetries);
         boolean _result = _stmt.step();
         if (_result) {
            _count = (int)_stmt.getLong(0);
         } else {
            _count = 0;
         }
      } finally {
         _stmt.close();
      }

      return _count;
   }

   /**
    * Removes an account's rows for one site and book whose rentalSeqNo equals the given value or
    * is NULL. For example, with rentalSeqNo 5, rows holding 5 or NULL are deleted and a row
    * holding 4 is kept. Parameters arrive in placeholder order, not in the public method's order.
    */
   private static void deleteAcknowledgedRentalBody(String accountId, String siteId, String bookId, long rentalSeqNo, SQLiteConnection _connection) {
      String _sql = "DELETE FROM OpenBookPendingEvents WHERE accountId = ? AND siteId = ? AND bookId = ? AND (rentalSeqNo = ? OR rentalSeqNo IS NULL)";
      SQLiteStatement _stmt = _connection.prepare(_sql);

      try {
         // _argIndex is set to 1 in both branches and advanced before each later bind, so the four
         // values land on placeholders 1 to 4 in WHERE-clause order.
         int _argIndex;
         if (accountId == null) {
            _argIndex = 1;
            _stmt.bindNull(1);
         } else {
            _argIndex = 1;
            _stmt.bindText(1, accountId);
         }

         if (siteId == null) {
            ++_argIndex;
            _stmt.bindNull(_argIndex);
         } else {
            ++_argIndex;
            _stmt.bindText(_argIndex, siteId);
         }

         if (bookId == null) {
            ++_argIndex;
            _stmt.bindNull(_argIndex);
         } else {
            ++_argIndex;
            _stmt.bindText(_argIndex, bookId);
         }

         ++_argIndex;
         _stmt.bindLong(_argIndex, rentalSeqNo);
         // The number of deleted rows is never read, so the caller gets no signal whether anything
         // matched.
         _stmt.step();
      } finally {
         _stmt.close();
      }

   }

   /**
    * Returns the number of rows removed. A null accountId matches nothing and returns 0.
    */
   private static int deleteByAccountBody(String accountId, SQLiteConnection _connection) {
      String _sql = "DELETE FROM OpenBookPendingEvents WHERE accountId = ?";
      SQLiteStatement _stmt = _connection.prepare(_sql);

      int _changedRows;
      try {
         if (accountId == null) {
            _stmt.bindNull(1);
         } else {
            _stmt.bindText(1, accountId);
         }

         _stmt.step();
         // getTotalChangedRows reads the change count from the connection. It therefore has to run
         // right after step, before another write on the same connection could replace the count.
         _changedRows = SQLiteConnectionUtil.getTotalChangedRows(_connection);
      } finally {
         _stmt.close();
      }

      return _changedRows;
   }

   /**
    * Deletes every row matching the account, site and book triple, whatever its rentalSeqNo. If
    * any of the three is null, the equality test fails and nothing is deleted.
    */
   public static void deleteByEventKeyBody(String accountId, String siteId, String bookId, SQLiteConnection _connection) {
      String _sql = "DELETE FROM OpenBookPendingEvents WHERE accountId = ? AND siteId = ? AND bookId = ?";
      SQLiteStatement _stmt = _connection.prepare(_sql);

      try {
         int _argIndex;
         if (accountId == null) {
            _argIndex = 1;
            _stmt.bindNull(1);
         } else {
            _argIndex = 1;
            _stmt.bindText(1, accountId);
         }

         if (siteId == null) {
            ++_argIndex;
            _stmt.bindNull(_argIndex);
         } else {
            ++_argIndex;
            _stmt.bindText(_argIndex, siteId);
         }

         if (bookId == null) {
            ++_argIndex;
            _stmt.bindNull(_argIndex);
         } else {
            ++_argIndex;
            _stmt.bindText(_argIndex, bookId);
         }

         // Nothing is returned, so whether a row existed goes unreported.
         _stmt.step();
      } finally {
         _stmt.close();
      }

   }

   /**
    * Deletes at most the rows holding this id. An id with no row is a silent no-op.
    */
   private static void deleteByIdBody(long id, SQLiteConnection _connection) {
      String _sql = "DELETE FROM OpenBookPendingEvents WHERE id = ?";
      SQLiteStatement _stmt = _connection.prepare(_sql);

      try {
         _stmt.bindLong(1, id);
         _stmt.step();
      } finally {
         _stmt.close();
      }

   }

   /**
    * Binds each id to the placeholders of the statement that deleteByIds built. The list order
    * sets the bind order, and _sql must hold exactly one placeholder per list element.
    */
   public static Object deleteByIdsBody(String _sql, List<Long> ids, SQLiteConnection _connection) {
      SQLiteStatement _stmt = _connection.prepare(_sql);

      try {
         int _argIndex = 1;
         for (Long _item : ids) {
            // A null element binds NULL, which no id IN (...) comparison matches, so it removes
            // nothing.
            if (_item == null) {
               _stmt.bindNull(_argIndex);
            } else {
               _stmt.bindLong(_argIndex, _item);
            }

            _argIndex++;
         }

         _stmt.step();
      } finally {
         _stmt.close();
      }
      // Always returns null, and deleteByIds ignores the result.
      return null;
   }

   /**
    * Deletes rows that have reached maxRetries attempts or were created at or before maxCreatedAt,
    * and returns how many were removed. For example, with maxRetries 5 and maxCreatedAt 1000, a
    * row with 5 attempts created at 2000 goes, and so does a row with 1 attempt created at 1000; a
    * row with 4 attempts created at 1001 stays.
    */
   private static int deleteExpiredOrMaxRetriedBody(int maxRetries, long maxCreatedAt, SQLiteConnection _connection) {
      String _sql = "DELETE FROM OpenBookPendingEvents WHERE attemptCount >= ? OR createdAt <= ?";
      SQLiteStatement _stmt = _connection.prepare(_sql);

      int _changedRows;
      try {
         // Bind order follows the OR clause: attemptCount first, then createdAt.
         _stmt.bindLong(1, (long)maxRetries);
         _stmt.bindLong(2, maxCreatedAt);
         _stmt.step();
         _changedRows = SQLiteConnectionUtil.getTotalChangedRows(_connection);
      } finally {
         _stmt.close();
      }

      return _changedRows;
   }

   /**
    * Returns the row with this id, or null when no row has it.
    */
   private static OpenBookPendingEvent getByIdBody(long id, SQLiteConnection _connection) {
      String _sql = "SELECT * FROM OpenBookPendingEvents WHERE id = ? LIMIT 1";
      SQLiteStatement _stmt = _connection.prepare(_sql);

      OpenBookPendingEvent _found;
      try {
         _stmt.bindLong(1, id);
         // Column positions are looked up by name because SELECT * returns columns in table order.
         // A missing column throws here, before any row is read.
         int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
         int _cursorIndexOfAccountId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "accountId");
         int _cursorIndexOfSiteId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "siteId");
         int _cursorIndexOfSiteAccountId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "siteAccountId");
         int _cursorIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
         int _cursorIndexOfRentalSeqNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rentalSeqNo");
         int _cursorIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
         int _cursorIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
         int _cursorIndexOfAttemptCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "attemptCount");
         int _cursorIndexOfNextRetryAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "nextRetryAt");
         int _cursorIndexOfLastStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastStatus");
         int _cursorIndexOfLastError = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastError");
         // step is called only once; LIMIT 1 means a second row could never be produced anyway.
         boolean _hasRow = _stmt.step();
         OpenBookPendingEvent _result = null;  // 默認為 null，如果未找到記錄則返回 null
         if (_hasRow) {
            // 如果找到記錄，則從 _stmt 中填充 OpenBookPendingEvent 實體
            long _tmpId = _stmt.getLong(_cursorIndexOfId);
            String _tmpAccountId;
            // Each nullable column is tested with isNull first, so SQL NULL becomes Java null
            // rather than whatever the typed getter would return.
            if (_stmt.isNull(_cursorIndexOfAccountId)) {
               _tmpAccountId = null;
            } else {
               _tmpAccountId = _stmt.getText(_cursorIndexOfAccountId);
            }

            String _tmpSiteId;
            if (_stmt.isNull(_cursorIndexOfSiteId)) {
               _tmpSiteId = null;
            } else {
               _tmpSiteId = _stmt.getText(_cursorIndexOfSiteId);
            }

            String _tmpSiteAccountId;
            if (_stmt.isNull(_cursorIndexOfSiteAccountId)) {
               _tmpSiteAccountId = null;
            } else {
               _tmpSiteAccountId = _stmt.getText(_cursorIndexOfSiteAccountId);
            }

            String _tmpBookId;
            if (_stmt.isNull(_cursorIndexOfBookId)) {
               _tmpBookId = null;
            } else {
               _tmpBookId = _stmt.getText(_cursorIndexOfBookId);
            }

            Long _tmpRentalSeqNo;
            if (_stmt.isNull(_cursorIndexOfRentalSeqNo)) {
               _tmpRentalSeqNo = null;
            } else {
               _tmpRentalSeqNo = _stmt.getLong(_cursorIndexOfRentalSeqNo);
            }

            long _tmpCreatedAt = _stmt.getLong(_cursorIndexOfCreatedAt);
            long _tmpUpdatedAt = _stmt.getLong(_cursorIndexOfUpdatedAt);
            // attemptCount is read as a long and narrowed to int to fit the entity.
            int _tmpAttemptCount = (int)_stmt.getLong(_cursorIndexOfAttemptCount);
            long _tmpNextRetryAt = _stmt.getLong(_cursorIndexOfNextRetryAt);
            Integer _tmpLastStatus;
            if (_stmt.isNull(_cursorIndexOfLastStatus)) {
               _tmpLastStatus = null;
            } else {
               _tmpLastStatus = (int)_stmt.getLong(_cursorIndexOfLastStatus);
            }

            String _tmpLastError;
            if (_stmt.isNull(_cursorIndexOfLastError)) {
               _tmpLastError = null;
            } else {
               _tmpLastError = _stmt.getText(_cursorIndexOfLastError);
            }

            // The constructor takes the same twelve values, in the same order, that the adapters
            // bind.
            _result = new OpenBookPendingEvent(_tmpId, _tmpAccountId, _tmpSiteId, _tmpSiteAccountId, _tmpBookId, _tmpRentalSeqNo, _tmpCreatedAt, _tmpUpdatedAt, _tmpAttemptCount, _tmpNextRetryAt, _tmpLastStatus, _tmpLastError);
         }

         _found = _result;
      } finally {
         _stmt.close();
      }

      return _found;
   }

   /**
    * Returns every row, oldest createdAt first. Rows with equal createdAt come back in an order
    * SQLite does not fix. An empty table gives an empty list, never null.
    */
   private static List<OpenBookPendingEvent> getAllBody(SQLiteConnection _connection) {
      String _sql = "SELECT * FROM OpenBookPendingEvents ORDER BY createdAt ASC";
      SQLiteStatement _stmt = _connection.prepare(_sql);

      try {
         int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
         int _cursorIndexOfAccountId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "accountId");
         int _cursorIndexOfSiteId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "siteId");
         int _cursorIndexOfSiteAccountId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "siteAccountId");
         int _cursorIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
         int _cursorIndexOfRentalSeqNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rentalSeqNo");
         int _cursorIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
         int _cursorIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
         int _cursorIndexOfAttemptCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "attemptCount");
         int _cursorIndexOfNextRetryAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "nextRetryAt");
         int _cursorIndexOfLastStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastStatus");
         int _cursorIndexOfLastError = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastError");
         // The list is filled row by row and holds one entity per matching row.
         List<OpenBookPendingEvent> _result = new ArrayList();

         // Each step moves to the next row, and the loop ends when step returns false after the
         // last one.
         while(_stmt.step()) {
            long _tmpId = _stmt.getLong(_cursorIndexOfId);
            String _tmpAccountId;
            if (_stmt.isNull(_cursorIndexOfAccountId)) {
               _tmpAccountId = null;
            } else {
               _tmpAccountId = _stmt.getText(_cursorIndexOfAccountId);
            }

            String _tmpSiteId;
            if (_stmt.isNull(_cursorIndexOfSiteId)) {
               _tmpSiteId = null;
            } else {
               _tmpSiteId = _stmt.getText(_cursorIndexOfSiteId);
            }

            String _tmpSiteAccountId;
            if (_stmt.isNull(_cursorIndexOfSiteAccountId)) {
               _tmpSiteAccountId = null;
            } else {
               _tmpSiteAccountId = _stmt.getText(_cursorIndexOfSiteAccountId);
            }

            String _tmpBookId;
            if (_stmt.isNull(_cursorIndexOfBookId)) {
               _tmpBookId = null;
            } else {
               _tmpBookId = _stmt.getText(_cursorIndexOfBookId);
            }

            Long _tmpRentalSeqNo;
            if (_stmt.isNull(_cursorIndexOfRentalSeqNo)) {
               _tmpRentalSeqNo = null;
            } else {
               _tmpRentalSeqNo = _stmt.getLong(_cursorIndexOfRentalSeqNo);
            }

            long _tmpCreatedAt = _stmt.getLong(_cursorIndexOfCreatedAt);
            long _tmpUpdatedAt = _stmt.getLong(_cursorIndexOfUpdatedAt);
            int _tmpAttemptCount = (int)_stmt.getLong(_cursorIndexOfAttemptCount);
            long _tmpNextRetryAt = _stmt.getLong(_cursorIndexOfNextRetryAt);
            Integer _tmpLastStatus;
            if (_stmt.isNull(_cursorIndexOfLastStatus)) {
               _tmpLastStatus = null;
            } else {
               _tmpLastStatus = (int)_stmt.getLong(_cursorIndexOfLastStatus);
            }

            String _tmpLastError;
            if (_stmt.isNull(_cursorIndexOfLastError)) {
               _tmpLastError = null;
            } else {
               _tmpLastError = _stmt.getText(_cursorIndexOfLastError);
            }

            _result.add(new OpenBookPendingEvent(_tmpId, _tmpAccountId, _tmpSiteId, _tmpSiteAccountId, _tmpBookId, _tmpRentalSeqNo, _tmpCreatedAt, _tmpUpdatedAt, _tmpAttemptCount, _tmpNextRetryAt, _tmpLastStatus, _tmpLastError));
         }

         // Returning inside try still runs the finally block, so the statement is closed after the
         // list is built.
         return _result;
      } finally {
         _stmt.close();
      }

   }

   /**
    * Uses the same row mapping as getAll, limited to one account and ordered by createdAt. A null
    * accountId matches no row and yields an empty list.
    */
   private static List<OpenBookPendingEvent> getAllByAccountBody(String accountId, SQLiteConnection _connection) {
      String _sql = "SELECT * FROM OpenBookPendingEvents WHERE accountId = ? ORDER BY createdAt ASC";
      SQLiteStatement _stmt = _connection.prepare(_sql);

      try {
         // accountId fills the single placeholder before the column lookups and the first step.
         if (accountId == null) {
            _stmt.bindNull(1);
         } else {
            _stmt.bindText(1, accountId);
         }

         int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
         int _cursorIndexOfAccountId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "accountId");
         int _cursorIndexOfSiteId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "siteId");
         int _cursorIndexOfSiteAccountId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "siteAccountId");
         int _cursorIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
         int _cursorIndexOfRentalSeqNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rentalSeqNo");
         int _cursorIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
         int _cursorIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
         int _cursorIndexOfAttemptCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "attemptCount");
         int _cursorIndexOfNextRetryAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "nextRetryAt");
         int _cursorIndexOfLastStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastStatus");
         int _cursorIndexOfLastError = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastError");
         List<OpenBookPendingEvent> _result = new ArrayList();

         while(_stmt.step()) {
            long _tmpId = _stmt.getLong(_cursorIndexOfId);
            String _tmpAccountId;
            if (_stmt.isNull(_cursorIndexOfAccountId)) {
               _tmpAccountId = null;
            } else {
               _tmpAccountId = _stmt.getText(_cursorIndexOfAccountId);
            }

            String _tmpSiteId;
            if (_stmt.isNull(_cursorIndexOfSiteId)) {
               _tmpSiteId = null;
            } else {
               _tmpSiteId = _stmt.getText(_cursorIndexOfSiteId);
            }

            String _tmpSiteAccountId;
            if (_stmt.isNull(_cursorIndexOfSiteAccountId)) {
               _tmpSiteAccountId = null;
            } else {
               _tmpSiteAccountId = _stmt.getText(_cursorIndexOfSiteAccountId);
            }

            String _tmpBookId;
            if (_stmt.isNull(_cursorIndexOfBookId)) {
               _tmpBookId = null;
            } else {
               _tmpBookId = _stmt.getText(_cursorIndexOfBookId);
            }

            Long _tmpRentalSeqNo;
            if (_stmt.isNull(_cursorIndexOfRentalSeqNo)) {
               _tmpRentalSeqNo = null;
            } else {
               _tmpRentalSeqNo = _stmt.getLong(_cursorIndexOfRentalSeqNo);
            }

            long _tmpCreatedAt = _stmt.getLong(_cursorIndexOfCreatedAt);
            long _tmpUpdatedAt = _stmt.getLong(_cursorIndexOfUpdatedAt);
            int _tmpAttemptCount = (int)_stmt.getLong(_cursorIndexOfAttemptCount);
            long _tmpNextRetryAt = _stmt.getLong(_cursorIndexOfNextRetryAt);
            Integer _tmpLastStatus;
            if (_stmt.isNull(_cursorIndexOfLastStatus)) {
               _tmpLastStatus = null;
            } else {
               _tmpLastStatus = (int)_stmt.getLong(_cursorIndexOfLastStatus);
            }

            String _tmpLastError;
            if (_stmt.isNull(_cursorIndexOfLastError)) {
               _tmpLastError = null;
            } else {
               _tmpLastError = _stmt.getText(_cursorIndexOfLastError);
            }

            _result.add(new OpenBookPendingEvent(_tmpId, _tmpAccountId, _tmpSiteId, _tmpSiteAccountId, _tmpBookId, _tmpRentalSeqNo, _tmpCreatedAt, _tmpUpdatedAt, _tmpAttemptCount, _tmpNextRetryAt, _tmpLastStatus, _tmpLastError));
         }

         return _result;
      } finally {
         _stmt.close();
      }

   }

   /**
    * Returns one row for the account, site and book, or null if none matches. There is no ORDER
    * BY, so if several rows share the triple, which one is returned is not fixed. A null in any
    * key part also gives null.
    */
   public static OpenBookPendingEvent getByEventKeyBody(String accountId, String siteId, String bookId, SQLiteConnection _connection) {
      String _sql = "SELECT * FROM OpenBookPendingEvents WHERE accountId = ? AND siteId = ? AND bookId = ? LIMIT 1";
      SQLiteStatement _stmt = _connection.prepare(_sql);

      OpenBookPendingEvent _found;
      try {
         // _argIndex starts at 1 and is advanced before each later bind, so site and book land on
         // placeholders 2 and 3.
         int _argIndex = 1;
         if (accountId == null) {
            _stmt.bindNull(1);
         } else {
            _stmt.bindText(1, accountId);
         }

         ++_argIndex;
         if (siteId == null) {
            _stmt.bindNull(_argIndex);
         } else {
            _stmt.bindText(_argIndex, siteId);
         }

         ++_argIndex;
         if (bookId == null) {
            _stmt.bindNull(_argIndex);
         } else {
            _stmt.bindText(_argIndex, bookId);
         }

         int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
         int _cursorIndexOfAccountId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "accountId");
         int _cursorIndexOfSiteId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "siteId");
         int _cursorIndexOfSiteAccountId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "siteAccountId");
         int _cursorIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
         int _cursorIndexOfRentalSeqNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rentalSeqNo");
         int _cursorIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
         int _cursorIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
         int _cursorIndexOfAttemptCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "attemptCount");
         int _cursorIndexOfNextRetryAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "nextRetryAt");
         int _cursorIndexOfLastStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastStatus");
         int _cursorIndexOfLastError = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastError");
         // The outcome of this single step decides between building an entity and returning null.
         boolean _hasRow = _stmt.step();
         OpenBookPendingEvent _result = null;
         if (_hasRow) {
            long _tmpId = _stmt.getLong(_cursorIndexOfId);
            String _tmpAccountId;
            if (_stmt.isNull(_cursorIndexOfAccountId)) {
               _tmpAccountId = null;
            } else {
               _tmpAccountId = _stmt.getText(_cursorIndexOfAccountId);
            }

            String _tmpSiteId;
            if (_stmt.isNull(_cursorIndexOfSiteId)) {
               _tmpSiteId = null;
            } else {
               _tmpSiteId = _stmt.getText(_cursorIndexOfSiteId);
            }

            String _tmpSiteAccountId;
            if (_stmt.isNull(_cursorIndexOfSiteAccountId)) {
               _tmpSiteAccountId = null;
            } else {
               _tmpSiteAccountId = _stmt.getText(_cursorIndexOfSiteAccountId);
            }

            String _tmpBookId;
            if (_stmt.isNull(_cursorIndexOfBookId)) {
               _tmpBookId = null;
            } else {
               _tmpBookId = _stmt.getText(_cursorIndexOfBookId);
            }

            Long _tmpRentalSeqNo;
            if (_stmt.isNull(_cursorIndexOfRentalSeqNo)) {
               _tmpRentalSeqNo = null;
            } else {
               _tmpRentalSeqNo = _stmt.getLong(_cursorIndexOfRentalSeqNo);
            }

            long _tmpCreatedAt = _stmt.getLong(_cursorIndexOfCreatedAt);
            long _tmpUpdatedAt = _stmt.getLong(_cursorIndexOfUpdatedAt);
            int _tmpAttemptCount = (int)_stmt.getLong(_cursorIndexOfAttemptCount);
            long _tmpNextRetryAt = _stmt.getLong(_cursorIndexOfNextRetryAt);
            Integer _tmpLastStatus;
            if (_stmt.isNull(_cursorIndexOfLastStatus)) {
               _tmpLastStatus = null;
            } else {
               _tmpLastStatus = (int)_stmt.getLong(_cursorIndexOfLastStatus);
            }

            String _tmpLastError;
            if (_stmt.isNull(_cursorIndexOfLastError)) {
               _tmpLastError = null;
            } else {
               _tmpLastError = _stmt.getText(_cursorIndexOfLastError);
            }

            _result = new OpenBookPendingEvent(_tmpId, _tmpAccountId, _tmpSiteId, _tmpSiteAccountId, _tmpBookId, _tmpRentalSeqNo, _tmpCreatedAt, _tmpUpdatedAt, _tmpAttemptCount, _tmpNextRetryAt, _tmpLastStatus, _tmpLastError);
         }

         _found = _result;
      } finally {
         _stmt.close();
      }

      return _found;
   }

   /**
    * Picks an account's rows whose nextRetryAt is at or before now, oldest createdAt first. For
    * example, with now at 500, a row with nextRetryAt 500 is due and one with 501 is not. now must
    * use the same time unit as the stored nextRetryAt values.
    */
   private static List<OpenBookPendingEvent> getDueEventsBody(String accountId, long now, SQLiteConnection _connection) {
      String _sql = "SELECT * FROM OpenBookPendingEvents WHERE accountId = ? AND nextRetryAt <= ? ORDER BY createdAt ASC";
      SQLiteStatement _stmt = _connection.prepare(_sql);

      try {
         int _argIndex = 1;
         if (accountId == null) {
            _stmt.bindNull(1);
         } else {
            _stmt.bindText(1, accountId);
         }

         ++_argIndex;
         // now fills placeholder 2, after accountId.
         _stmt.bindLong(_argIndex, now);
         int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
         int _cursorIndexOfAccountId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "accountId");
         int _cursorIndexOfSiteId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "siteId");
         int _cursorIndexOfSiteAccountId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "siteAccountId");
         int _cursorIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
         int _cursorIndexOfRentalSeqNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rentalSeqNo");
         int _cursorIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
         int _cursorIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
         int _cursorIndexOfAttemptCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "attemptCount");
         int _cursorIndexOfNextRetryAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "nextRetryAt");
         int _cursorIndexOfLastStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastStatus");
         int _cursorIndexOfLastError = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastError");
         List<OpenBookPendingEvent> _result = new ArrayList();

         while(_stmt.step()) {
            long _tmpId = _stmt.getLong(_cursorIndexOfId);
            String _tmpAccountId;
            if (_stmt.isNull(_cursorIndexOfAccountId)) {
               _tmpAccountId = null;
            } else {
               _tmpAccountId = _stmt.getText(_cursorIndexOfAccountId);
            }

            String _tmpSiteId;
            if (_stmt.isNull(_cursorIndexOfSiteId)) {
               _tmpSiteId = null;
            } else {
               _tmpSiteId = _stmt.getText(_cursorIndexOfSiteId);
            }

            String _tmpSiteAccountId;
            if (_stmt.isNull(_cursorIndexOfSiteAccountId)) {
               _tmpSiteAccountId = null;
            } else {
               _tmpSiteAccountId = _stmt.getText(_cursorIndexOfSiteAccountId);
            }

            String _tmpBookId;
            if (_stmt.isNull(_cursorIndexOfBookId)) {
               _tmpBookId = null;
            } else {
               _tmpBookId = _stmt.getText(_cursorIndexOfBookId);
            }

            Long _tmpRentalSeqNo;
            if (_stmt.isNull(_cursorIndexOfRentalSeqNo)) {
               _tmpRentalSeqNo = null;
            } else {
               _tmpRentalSeqNo = _stmt.getLong(_cursorIndexOfRentalSeqNo);
            }

            long _tmpCreatedAt = _stmt.getLong(_cursorIndexOfCreatedAt);
            long _tmpUpdatedAt = _stmt.getLong(_cursorIndexOfUpdatedAt);
            int _tmpAttemptCount = (int)_stmt.getLong(_cursorIndexOfAttemptCount);
            long _tmpNextRetryAt = _stmt.getLong(_cursorIndexOfNextRetryAt);
            Integer _tmpLastStatus;
            if (_stmt.isNull(_cursorIndexOfLastStatus)) {
               _tmpLastStatus = null;
            } else {
               _tmpLastStatus = (int)_stmt.getLong(_cursorIndexOfLastStatus);
            }

            String _tmpLastError;
            if (_stmt.isNull(_cursorIndexOfLastError)) {
               _tmpLastError = null;
            } else {
               _tmpLastError = _stmt.getText(_cursorIndexOfLastError);
            }

            _result.add(new OpenBookPendingEvent(_tmpId, _tmpAccountId, _tmpSiteId, _tmpSiteAccountId, _tmpBookId, _tmpRentalSeqNo, _tmpCreatedAt, _tmpUpdatedAt, _tmpAttemptCount, _tmpNextRetryAt, _tmpLastStatus, _tmpLastError));
         }

         return _result;
      } finally {
         _stmt.close();
      }

   }

   /**
    * Reads the rows that deleteExpiredOrMaxRetried would remove for the same arguments, across all
    * accounts and in no fixed order. Reading and deleting run as separate calls, so rows can
    * change in between.
    */
   private static List<OpenBookPendingEvent> getExpiredOrMaxRetriedBody(int maxRetries, long maxCreatedAt, SQLiteConnection _connection) {
      String _sql = "SELECT * FROM OpenBookPendingEvents WHERE attemptCount >= ? OR createdAt <= ?";
      SQLiteStatement _stmt = _connection.prepare(_sql);

      try {
         // maxRetries binds to attemptCount >= ? and maxCreatedAt to createdAt <= ?. Either test
         // alone is enough to select a row.
         _stmt.bindLong(1, (long)maxRetries);
         _stmt.bindLong(2, maxCreatedAt);
         int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
         int _cursorIndexOfAccountId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "accountId");
         int _cursorIndexOfSiteId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "siteId");
         int _cursorIndexOfSiteAccountId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "siteAccountId");
         int _cursorIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
         int _cursorIndexOfRentalSeqNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rentalSeqNo");
         int _cursorIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
         int _cursorIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
         int _cursorIndexOfAttemptCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "attemptCount");
         int _cursorIndexOfNextRetryAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "nextRetryAt");
         int _cursorIndexOfLastStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastStatus");
         int _cursorIndexOfLastError = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastError");
         List<OpenBookPendingEvent> _result = new ArrayList();

         while(_stmt.step()) {
            long _tmpId = _stmt.getLong(_cursorIndexOfId);
            String _tmpAccountId;
            if (_stmt.isNull(_cursorIndexOfAccountId)) {
               _tmpAccountId = null;
            } else {
               _tmpAccountId = _stmt.getText(_cursorIndexOfAccountId);
            }

            String _tmpSiteId;
            if (_stmt.isNull(_cursorIndexOfSiteId)) {
               _tmpSiteId = null;
            } else {
               _tmpSiteId = _stmt.getText(_cursorIndexOfSiteId);
            }

            String _tmpSiteAccountId;
            if (_stmt.isNull(_cursorIndexOfSiteAccountId)) {
               _tmpSiteAccountId = null;
            } else {
               _tmpSiteAccountId = _stmt.getText(_cursorIndexOfSiteAccountId);
            }

            String _tmpBookId;
            if (_stmt.isNull(_cursorIndexOfBookId)) {
               _tmpBookId = null;
            } else {
               _tmpBookId = _stmt.getText(_cursorIndexOfBookId);
            }

            Long _tmpRentalSeqNo;
            if (_stmt.isNull(_cursorIndexOfRentalSeqNo)) {
               _tmpRentalSeqNo = null;
            } else {
               _tmpRentalSeqNo = _stmt.getLong(_cursorIndexOfRentalSeqNo);
            }

            long _tmpCreatedAt = _stmt.getLong(_cursorIndexOfCreatedAt);
            long _tmpUpdatedAt = _stmt.getLong(_cursorIndexOfUpdatedAt);
            int _tmpAttemptCount = (int)_stmt.getLong(_cursorIndexOfAttemptCount);
            long _tmpNextRetryAt = _stmt.getLong(_cursorIndexOfNextRetryAt);
            Integer _tmpLastStatus;
            if (_stmt.isNull(_cursorIndexOfLastStatus)) {
               _tmpLastStatus = null;
            } else {
               _tmpLastStatus = (int)_stmt.getLong(_cursorIndexOfLastStatus);
            }

            String _tmpLastError;
            if (_stmt.isNull(_cursorIndexOfLastError)) {
               _tmpLastError = null;
            } else {
               _tmpLastError = _stmt.getText(_cursorIndexOfLastError);
            }

            _result.add(new OpenBookPendingEvent(_tmpId, _tmpAccountId, _tmpSiteId, _tmpSiteAccountId, _tmpBookId, _tmpRentalSeqNo, _tmpCreatedAt, _tmpUpdatedAt, _tmpAttemptCount, _tmpNextRetryAt, _tmpLastStatus, _tmpLastError));
         }

         return _result;
      } finally {
         _stmt.close();
      }

   }

   /**
    * Returns up to limit rows across all accounts, oldest createdAt first. A limit of 0 gives an
    * empty list. In SQLite a negative LIMIT sets no upper bound, so every row is returned.
    */
   private static List<OpenBookPendingEvent> getOldestBody(int limit, SQLiteConnection _connection) {
      String _sql = "SELECT * FROM OpenBookPendingEvents ORDER BY createdAt ASC LIMIT ?";
      SQLiteStatement _stmt = _connection.prepare(_sql);

      try {
         // limit fills the LIMIT placeholder, since SQLite accepts a bound value there.
         _stmt.bindLong(1, (long)limit);
         int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
         int _cursorIndexOfAccountId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "accountId");
         int _cursorIndexOfSiteId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "siteId");
         int _cursorIndexOfSiteAccountId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "siteAccountId");
         int _cursorIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
         int _cursorIndexOfRentalSeqNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rentalSeqNo");
         int _cursorIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
         int _cursorIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
         int _cursorIndexOfAttemptCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "attemptCount");
         int _cursorIndexOfNextRetryAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "nextRetryAt");
         int _cursorIndexOfLastStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastStatus");
         int _cursorIndexOfLastError = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastError");
         List<OpenBookPendingEvent> _result = new ArrayList();

         while(_stmt.step()) {
            long _tmpId = _stmt.getLong(_cursorIndexOfId);
            String _tmpAccountId;
            if (_stmt.isNull(_cursorIndexOfAccountId)) {
               _tmpAccountId = null;
            } else {
               _tmpAccountId = _stmt.getText(_cursorIndexOfAccountId);
            }

            String _tmpSiteId;
            if (_stmt.isNull(_cursorIndexOfSiteId)) {
               _tmpSiteId = null;
            } else {
               _tmpSiteId = _stmt.getText(_cursorIndexOfSiteId);
            }

            String _tmpSiteAccountId;
            if (_stmt.isNull(_cursorIndexOfSiteAccountId)) {
               _tmpSiteAccountId = null;
            } else {
               _tmpSiteAccountId = _stmt.getText(_cursorIndexOfSiteAccountId);
            }

            String _tmpBookId;
            if (_stmt.isNull(_cursorIndexOfBookId)) {
               _tmpBookId = null;
            } else {
               _tmpBookId = _stmt.getText(_cursorIndexOfBookId);
            }

            Long _tmpRentalSeqNo;
            if (_stmt.isNull(_cursorIndexOfRentalSeqNo)) {
               _tmpRentalSeqNo = null;
            } else {
               _tmpRentalSeqNo = _stmt.getLong(_cursorIndexOfRentalSeqNo);
            }

            long _tmpCreatedAt = _stmt.getLong(_cursorIndexOfCreatedAt);
            long _tmpUpdatedAt = _stmt.getLong(_cursorIndexOfUpdatedAt);
            int _tmpAttemptCount = (int)_stmt.getLong(_cursorIndexOfAttemptCount);
            long _tmpNextRetryAt = _stmt.getLong(_cursorIndexOfNextRetryAt);
            Integer _tmpLastStatus;
            if (_stmt.isNull(_cursorIndexOfLastStatus)) {
               _tmpLastStatus = null;
            } else {
               _tmpLastStatus = (int)_stmt.getLong(_cursorIndexOfLastStatus);
            }

            String _tmpLastError;
            if (_stmt.isNull(_cursorIndexOfLastError)) {
               _tmpLastError = null;
            } else {
               _tmpLastError = _stmt.getText(_cursorIndexOfLastError);
            }

            _result.add(new OpenBookPendingEvent(_tmpId, _tmpAccountId, _tmpSiteId, _tmpSiteAccountId, _tmpBookId, _tmpRentalSeqNo, _tmpCreatedAt, _tmpUpdatedAt, _tmpAttemptCount, _tmpNextRetryAt, _tmpLastStatus, _tmpLastError));
         }

         return _result;
      } finally {
         _stmt.close();
      }

   }

   /**
    * Uses the same ordering and limit as getOldest but selects only id, giving a list of keys in
    * the form deleteByIds accepts.
    */
   private static List<Long> getOldestIdsBody(int limit, SQLiteConnection _connection) {
      String _sql = "SELECT id FROM OpenBookPendingEvents ORDER BY createdAt ASC LIMIT ?";
      SQLiteStatement _stmt = _connection.prepare(_sql);

      List<Long> _ids;
      try {
         _stmt.bindLong(1, (long)limit);
         List<Long> _result = new ArrayList();

         while(_stmt.step()) {
            Long _tmp;
            // The single selected column is at index 0; a NULL id becomes a null element in the
            // list.
            if (_stmt.isNull(0)) {
               _tmp = null;
            } else {
               _tmp = _stmt.getLong(0);
            }

            _result.add(_tmp);
         }

         _ids = _result;
      } finally {
         _stmt.close();
      }

      return _ids;
   }

   /**
    * insertAndReturnId runs the OR REPLACE insert and returns the row id of the row just written.
    */
   private Long insertBody(OpenBookPendingEvent event, SQLiteConnection _connection) {
      return this.__insertAdapterOfOpenBookPendingEvent.insertAndReturnId(_connection, event);
   }

   /**
    * Sets siteAccountId only if the row still holds expectedSiteAccountId, and returns the
    * changed-row count: 0 when the row is missing or holds something else. For example, if row 7
    * holds "a", expecting "a" and setting "b" returns 1; repeating the call returns 0, since the
    * row now holds "b". A null expected value never matches.
    */
   private static int replaceSiteAccountIdIfUnchangedBody(String siteAccountId, long id, String expectedSiteAccountId, SQLiteConnection _connection) {
      String _sql = "UPDATE OpenBookPendingEvents SET siteAccountId = ? WHERE id = ? AND siteAccountId = ?";
      SQLiteStatement _stmt = _connection.prepare(_sql);

      int _changedRows;
      try {
         // Bind order follows the SQL: the new value, then id, then the expected value.
         int _argIndex = 1;
         if (siteAccountId == null) {
            _stmt.bindNull(1);
         } else {
            _stmt.bindText(1, siteAccountId);
         }

         ++_argIndex;
         _stmt.bindLong(_argIndex, id);
         ++_argIndex;
         if (expectedSiteAccountId == null) {
            _stmt.bindNull(_argIndex);
         } else {
            _stmt.bindText(_argIndex, expectedSiteAccountId);
         }

         _stmt.step();
         // This is read right after step, so the count reflects this UPDATE alone.
         _changedRows = SQLiteConnectionUtil.getTotalChangedRows(_connection);
      } finally {
         _stmt.close();
      }

      return _changedRows;
   }

   /**
    * handle runs the update, but any changed-row count is discarded, so update gives no sign
    * whether a row with this id existed.
    */
   private Object updateBody(OpenBookPendingEvent event, SQLiteConnection _connection) {
      __updateAdapterOfOpenBookPendingEvent.handle(_connection, event);
      return null;
   }

   /**
    * Runs on a writable connection inside a transaction (the false, true arguments) and unboxes
    * the returned row id to a long.
    */
   @Override
   public long insert(OpenBookPendingEvent event) {
      return (Long)DBUtil.performBlocking(__db, false, true, (_connection) -> {
         return this.insertBody(event, _connection);
      });
   }

   /**
    * Runs in a write transaction. A missing row or a constraint abort is the only way the outcome
    * differs, and only the abort is visible to the caller, as an exception.
    */
   @Override
   public void update(OpenBookPendingEvent event) {
      DBUtil.performBlocking(__db, false, true, (_connection) -> {
         this.updateBody(event, _connection);
         return null;
      });
   }

   /**
    * The public order is id, expected, new, while the body takes new, id, expected to match the
    * SQL placeholders; this lambda does the reordering. Swapping the two strings here would flip
    * which value is tested and which is written.
    */
   @Override
   public int replaceSiteAccountIdIfUnchanged(long id, String expectedSiteAccountId, String siteAccountId) {
      return (Integer)DBUtil.performBlocking(__db, false, true, (_connection) -> {
         return replaceSiteAccountIdIfUnchangedBody(siteAccountId, id, expectedSiteAccountId, _connection);
      });
   }

   /**
    * Runs the delete in its own write transaction.
    */
   @Override
   public void deleteById(long id) {
      DBUtil.performBlocking(__db, false, true, (_connection) -> {
         deleteByIdBody(id, _connection);
         return null;
      });
   }

   /**
    * Runs the key-based delete in its own write transaction; rows for other sites or books of the
    * same account are untouched.
    */
   @Override
   public void deleteByEventKey(String accountId, String siteId, String bookId) {
      DBUtil.performBlocking(__db, false, true, (_connection) -> {
         deleteByEventKeyBody(accountId, siteId, bookId, _connection);
         return null;
      });
   }

   /**
    * Builds the IN list before entering the transaction, with one placeholder per list element.
    * For example, three ids give IN (?,?,?), and an empty list gives IN (), which SQLite treats as
    * matching nothing. The list must stay within SQLite's limit on bound parameters, or preparing
    * the statement fails.
    */
   @Override
   public void deleteByIds(List<Long> ids) {
      StringBuilder _stringBuilder = new StringBuilder("DELETE FROM OpenBookPendingEvents WHERE id IN (");
      // ids.size() is read once here. The list must not change before the body binds it, or the
      // binds would not line up with the placeholders.
      int _inputSize = ids.size();
      // one "?" placeholder per id, comma separated
      for (int i = 0; i < _inputSize; i++) {
         _stringBuilder.append("?");
         // No comma follows the last placeholder, so the list closes cleanly.
         if (i < _inputSize - 1) {
            _stringBuilder.append(",");
         }
      }
      _stringBuilder.append(")");
      String _sql = _stringBuilder.toString();
      // The finished SQL string is captured by the lambda and prepared inside the transaction.
      DBUtil.performBlocking(__db, false, true, (_connection) -> {
         deleteByIdsBody(_sql, ids, _connection);
         return null;
      });
   }

   /**
    * The public order puts rentalSeqNo second; the lambda passes it last so that it matches the
    * SQL.
    */
   @Override
   public void deleteAcknowledgedRental(String accountId, long rentalSeqNo, String siteId, String bookId) {
      DBUtil.performBlocking(__db, false, true, (_connection) -> {
         deleteAcknowledgedRentalBody(accountId, siteId, bookId, rentalSeqNo, _connection);
         return null;
      });
   }

   /**
    * Reads run on a read-only connection without a transaction (the true, false arguments), and
    * the boxed Integer from the lambda is unboxed on return.
    */
   @Override
   public int countByAccount(String accountId) {
      return (Integer)DBUtil.performBlocking(__db, true, false, (_connection) -> {
         return countByAccountBody(accountId, _connection);
      });
   }

   /**
    * Read-only; an empty table gives 0.
    */
   @Override
   public int countAll() {
      return (Integer)DBUtil.performBlocking(__db, true, false, (_connection) -> {
         return countAllBody(_connection);
      });
   }

   /**
    * Read-only; the lambda forwards both filters unchanged.
    */
   @Override
   public int countStalledByAccount(String accountId, int maxRetries) {
      return (Integer)DBUtil.performBlocking(__db, true, false, (_connection) -> {
         return countStalledByAccountBody(accountId, maxRetries, _connection);
      });
   }

   /**
    * Read-only; null is returned when no row has the id.
    */
   @Override
   public OpenBookPendingEvent get(long id) {
      return (OpenBookPendingEvent)DBUtil.performBlocking(__db, true, false, (_connection) -> {
         return getByIdBody(id, _connection);
      });
   }

   /**
    * Read-only; null means no row matched all three key parts.
    */
   @Override
   public OpenBookPendingEvent getByEventKey(String accountId, String siteId, String bookId) {
      return (OpenBookPendingEvent)DBUtil.performBlocking(__db, true, false, (_connection) -> {
         return getByEventKeyBody(accountId, siteId, bookId, _connection);
      });
   }

   /**
    * Runs in a write transaction and returns how many rows were removed.
    */
   @Override
   public int deleteByAccount(String accountId) {
      return (Integer)DBUtil.performBlocking(__db, false, true, (_connection) -> {
         return deleteByAccountBody(accountId, _connection);
      });
   }

   /**
    * Read-only; the list cast is unchecked, and the body only ever adds entities to it.
    */
   @Override
   public List<OpenBookPendingEvent> getAllByAccount(String accountId) {
      return (List)DBUtil.performBlocking(__db, true, false, (_connection) -> {
         return getAllByAccountBody(accountId, _connection);
      });
   }

   /**
    * Read-only; due rows are chosen by the now value the caller passes, not by a clock read here.
    */
   @Override
   public List<OpenBookPendingEvent> getDueEvents(String accountId, long now) {
      return (List)DBUtil.performBlocking(__db, true, false, (_connection) -> {
         return getDueEventsBody(accountId, now, _connection);
      });
   }

   /**
    * Runs in a write transaction and returns the deleted count taken from the connection.
    */
   @Override
   public int deleteExpiredOrMaxRetried(int maxRetries, long maxCreatedAt) {
      return (Integer)DBUtil.performBlocking(__db, false, true, (_connection) -> {
         return deleteExpiredOrMaxRetriedBody(maxRetries, maxCreatedAt, _connection);
      });
   }

   /**
    * Read-only; the whole table is loaded into memory in one list.
    */
   @Override
   public List<OpenBookPendingEvent> getAll() {
      return (List)DBUtil.performBlocking(__db, true, false, (_connection) -> {
         return getAllBody(_connection);
      });
   }

   /**
    * Read-only, and it runs in a separate call from any following delete.
    */
   @Override
   public List<OpenBookPendingEvent> getExpiredOrMaxRetried(int maxRetries, long maxCreatedAt) {
      return (List)DBUtil.performBlocking(__db, true, false, (_connection) -> {
         return getExpiredOrMaxRetriedBody(maxRetries, maxCreatedAt, _connection);
      });
   }

   /**
    * Read-only; limit goes straight to the LIMIT clause.
    */
   @Override
   public List<OpenBookPendingEvent> getOldest(int limit) {
      return (List)DBUtil.performBlocking(__db, true, false, (_connection) -> {
         return getOldestBody(limit, _connection);
      });
   }

   /**
    * Read-only; it returns keys only, in the same order getOldest would return rows.
    */
   @Override
   public List<Long> getOldestIds(int limit) {
      return (List)DBUtil.performBlocking(__db, true, false, (_connection) -> {
         return getOldestIdsBody(limit, _connection);
      });
   }
}
