/*
 * Implements BookmarksDao on Room. Each public method hands a block to DBUtil.performBlocking,
 * which supplies an SQLiteConnection; a static helper then prepares one SQL statement, binds its
 * parameters, steps it and closes it in a finally block. Writes pass read-only false and
 * transaction true, and reads pass read-only true and transaction false. Some blocks are lambdas,
 * while others reuse the selector-based BookmarkQueryAction, DaoTransactionAction and
 * TimestampClampAction classes, whose selector must name the helper expected here. The only
 * instance state is the database and the insert adapter built in the constructor.
 */
package tw.zallevia.voler.database.bookmarks;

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




import tw.zallevia.voler.database.binding.DaoTransactionAction;

@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class BookmarksDao_Impl implements BookmarksDao {
  // Database passed to every performBlocking call; it provides the connections the static helpers
  // receive.
  private final RoomDatabase __db;

  // Created once in the constructor and reused by every add call.
  private final EntityInsertAdapter<Bookmarks> __insertAdapterOfBookmarks;

  public BookmarksDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfBookmarks = new EntityInsertAdapter<Bookmarks>() {
      @Override
      public String createQuery() {
        // OR IGNORE turns an insert that breaks a uniqueness or primary-key constraint into a
        // no-op instead of an error. Adding a bookmark that already exists therefore leaves the
        // stored row, including its lastUpdate, unchanged.
        return "INSERT OR IGNORE INTO `Bookmarks` (`accountId`,`bookId`,`pageIndex`,`chapter`,`section`,`chapterName`,`lastUpdate`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SQLiteStatement statement,
          final Bookmarks entity) {
        // Bind positions 1 to 7 follow the column list in the query. Each nullable field binds
        // NULL when absent instead of text or a number.
        if (entity.getAccountId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getAccountId());
        }
        if (entity.getBookId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getBookId());
        }
        if (entity.getPageIndex() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getPageIndex());
        }
        if (entity.getChapter() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getChapter());
        }
        if (entity.getSection() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getSection());
        }
        if (entity.getChapterName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getChapterName());
        }
        // lastUpdate is bound with no null branch, so it is always stored as a number.
        statement.bindLong(7, entity.getLastUpdate());
      }
    };
  }

  @Override
  public void add(final Bookmarks bookmarks) {
    // getClass() acts as a null check: a null bookmarks throws NullPointerException here, before
    // any database work starts.
    bookmarks.getClass();
    // Read-only false and in-transaction true, so the insert runs inside a write transaction.
    DBUtil.performBlocking(__db, false, true, _connection -> runAdd(this, bookmarks, (SQLiteConnection) _connection));
  }

  // Static bridge used by the lambda in add; it forwards to the instance method that holds the
  // insert adapter.
  public static Object runAdd(final BookmarksDao_Impl dao, final Bookmarks bookmarks, final SQLiteConnection _db) {
    return dao.addBookmark(bookmarks, _db);
  }

  private Object addBookmark(final Bookmarks bookmarks, final SQLiteConnection _db) {
    // The block returns null because add ignores the result and Function1 still needs an Object.
    __insertAdapterOfBookmarks.insert(_db, bookmarks);
    return null;
  }

  @Override
  public void delete(final String accountId, final String bookId, final String pageIndex) {
    // Selector 0 makes BookmarkQueryAction call deleteRow with the same three keys in the same
    // order.
    DBUtil.performBlocking(__db, false, true, new BookmarkQueryAction(accountId, bookId, pageIndex, 0));
  }

  public static Object deleteRow(final String accountId, final String bookId, final String pageIndex, final SQLiteConnection _db) {
    // A NULL binding never equals anything in SQL, so a null argument deletes no rows. The
    // changed-row count is not read, and null is returned.
    final String _sql = "DELETE FROM bookmarks  WHERE accountId = ? AND bookId = ? AND pageIndex = ?";
    final SQLiteStatement _stmt = _db.prepare(_sql);
    try {
      int _argIndex = 1;
      if (accountId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, accountId);
      }
      _argIndex = 2;
      if (bookId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, bookId);
      }
      _argIndex = 3;
      if (pageIndex == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, pageIndex);
      }
      // A single step executes the DELETE, which produces no result rows to iterate.
      _stmt.step();
      return null;
    } finally {
      // Closing in finally releases the prepared statement even when binding or stepping throws.
      _stmt.close();
    }
  }

  @Override
  public int deleteByAccount(final String accountId) {
    // The changed-row count from deleteByAccountQuery comes back as an Object and is cast and
    // unboxed to int.
    return ((Integer) DBUtil.performBlocking(__db, false, true, _connection -> deleteByAccountQuery(accountId, (SQLiteConnection) _connection)));
  }

  public static Integer deleteByAccountQuery(final String accountId, final SQLiteConnection _db) {
    final String _sql = "DELETE FROM bookmarks WHERE accountId = ?";
    final SQLiteStatement _stmt = _db.prepare(_sql);
    try {
      int _argIndex = 1;
      if (accountId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, accountId);
      }
      _stmt.step();
      // Counts rows changed by this DELETE on the same connection. For example, it returns 3 when
      // the account had three bookmarks, and 0 when none matched or accountId is null.
      return SQLiteConnectionUtil.getTotalChangedRows(_db);
    } finally {
      _stmt.close();
    }
  }

  @Override
  public List<Bookmarks> getAllByAccount(final String accountId) {
    // Read-only true and transaction false, since this is a single plain query.
    return ((List<Bookmarks>) DBUtil.performBlocking(__db, true, false, _connection -> queryAllByAccount(accountId, (SQLiteConnection) _connection)));
  }

  public static List queryAllByAccount(final String accountId, final SQLiteConnection _db) {
    // ORDER BY defaults to ascending, so the oldest lastUpdate comes first. An account with no
    // bookmarks yields an empty list, never null.
    final String _sql = "SELECT * FROM bookmarks WHERE accountId = ? ORDER BY lastUpdate";
    final SQLiteStatement _stmt = _db.prepare(_sql);
    try {
      int _argIndex = 1;
      if (accountId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, accountId);
      }
      // Column positions are resolved by name once, before the loop; a missing column throws
      // rather than letting the loop read the wrong field.
      final int _cursorIndexOfAccountId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "accountId");
      final int _cursorIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
      final int _cursorIndexOfPageIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pageIndex");
      final int _cursorIndexOfChapter = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "chapter");
      final int _cursorIndexOfSection = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "section");
      final int _cursorIndexOfChapterName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "chapterName");
      final int _cursorIndexOfLastUpdate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdate");
      final List<Bookmarks> _result = new ArrayList<Bookmarks>();
      // Each step advances to the next row and returns false after the last one, which ends the
      // loop.
      while (_stmt.step()) {
        final String _tmpAccountId;
        if (_stmt.isNull(_cursorIndexOfAccountId)) {
          _tmpAccountId = null;
        } else {
          _tmpAccountId = _stmt.getText(_cursorIndexOfAccountId);
        }
        final String _tmpBookId;
        if (_stmt.isNull(_cursorIndexOfBookId)) {
          _tmpBookId = null;
        } else {
          _tmpBookId = _stmt.getText(_cursorIndexOfBookId);
        }
        final String _tmpPageIndex;
        if (_stmt.isNull(_cursorIndexOfPageIndex)) {
          _tmpPageIndex = null;
        } else {
          _tmpPageIndex = _stmt.getText(_cursorIndexOfPageIndex);
        }
        final Integer _tmpChapter;
        if (_stmt.isNull(_cursorIndexOfChapter)) {
          _tmpChapter = null;
        } else {
          // The stored integer is narrowed from long to int, so a value outside the int range
          // wraps around.
          _tmpChapter = (int) (_stmt.getLong(_cursorIndexOfChapter));
        }
        final Integer _tmpSection;
        if (_stmt.isNull(_cursorIndexOfSection)) {
          _tmpSection = null;
        } else {
          _tmpSection = (int) (_stmt.getLong(_cursorIndexOfSection));
        }
        final String _tmpChapterName;
        if (_stmt.isNull(_cursorIndexOfChapterName)) {
          _tmpChapterName = null;
        } else {
          _tmpChapterName = _stmt.getText(_cursorIndexOfChapterName);
        }
        final int _tmpLastUpdate;
        // lastUpdate is read without a null check. SQLite yields 0 when a NULL is read as an
        // integer, so such a row gets lastUpdate 0.
        _tmpLastUpdate = (int) (_stmt.getLong(_cursorIndexOfLastUpdate));
        final Bookmarks _item = new Bookmarks(_tmpAccountId,_tmpBookId,_tmpPageIndex,_tmpChapter,_tmpSection,_tmpChapterName,_tmpLastUpdate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  @Override
  public Bookmarks getByChapter(final String accountId, final String bookId,
      final String pageIndex) {
    // Selector 1 routes through BookmarkQueryAction to queryByChapter.
    return ((Bookmarks) DBUtil.performBlocking(__db, true, false, new BookmarkQueryAction(accountId, bookId, pageIndex, 1)));
  }

  public static Bookmarks queryByChapter(final String accountId, final String bookId,
      final String pageIndex, final SQLiteConnection _db) {
    final String _sql = "SELECT * FROM bookmarks WHERE accountId = ? AND bookId = ? AND pageIndex = ?";
    final SQLiteStatement _stmt = _db.prepare(_sql);
    try {
      int _argIndex = 1;
      if (accountId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, accountId);
      }
      _argIndex = 2;
      if (bookId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, bookId);
      }
      _argIndex = 3;
      if (pageIndex == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, pageIndex);
      }
      final int _cursorIndexOfAccountId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "accountId");
      final int _cursorIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
      final int _cursorIndexOfPageIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pageIndex");
      final int _cursorIndexOfChapter = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "chapter");
      final int _cursorIndexOfSection = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "section");
      final int _cursorIndexOfChapterName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "chapterName");
      final int _cursorIndexOfLastUpdate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdate");
      final Bookmarks _result;
      // Only the first matching row is mapped. If the keys match several rows, the rest are
      // ignored, and no match gives null.
      if (_stmt.step()) {
        final String _tmpAccountId;
        if (_stmt.isNull(_cursorIndexOfAccountId)) {
          _tmpAccountId = null;
        } else {
          _tmpAccountId = _stmt.getText(_cursorIndexOfAccountId);
        }
        final String _tmpBookId;
        if (_stmt.isNull(_cursorIndexOfBookId)) {
          _tmpBookId = null;
        } else {
          _tmpBookId = _stmt.getText(_cursorIndexOfBookId);
        }
        final String _tmpPageIndex;
        if (_stmt.isNull(_cursorIndexOfPageIndex)) {
          _tmpPageIndex = null;
        } else {
          _tmpPageIndex = _stmt.getText(_cursorIndexOfPageIndex);
        }
        final Integer _tmpChapter;
        if (_stmt.isNull(_cursorIndexOfChapter)) {
          _tmpChapter = null;
        } else {
          _tmpChapter = (int) (_stmt.getLong(_cursorIndexOfChapter));
        }
        final Integer _tmpSection;
        if (_stmt.isNull(_cursorIndexOfSection)) {
          _tmpSection = null;
        } else {
          _tmpSection = (int) (_stmt.getLong(_cursorIndexOfSection));
        }
        final String _tmpChapterName;
        if (_stmt.isNull(_cursorIndexOfChapterName)) {
          _tmpChapterName = null;
        } else {
          _tmpChapterName = _stmt.getText(_cursorIndexOfChapterName);
        }
        final int _tmpLastUpdate;
        _tmpLastUpdate = (int) (_stmt.getLong(_cursorIndexOfLastUpdate));
        _result = new Bookmarks(_tmpAccountId,_tmpBookId,_tmpPageIndex,_tmpChapter,_tmpSection,_tmpChapterName,_tmpLastUpdate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  @Override
  public List<Bookmarks> getById(final String accountId, final String bookId) {
    // Selector 2 makes DaoTransactionAction call queryById with accountId then bookId.
    return ((List<Bookmarks>) DBUtil.performBlocking(__db, true, false, new DaoTransactionAction(accountId, bookId, 2)));
  }

  public static List queryById(final String accountId, final String bookId, final SQLiteConnection _db) {
    // No ORDER BY here, so the list order is whatever SQLite returns.
    final String _sql = "SELECT * FROM bookmarks WHERE accountId = ? AND bookId = ?";
    final SQLiteStatement _stmt = _db.prepare(_sql);
    try {
      int _argIndex = 1;
      if (accountId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, accountId);
      }
      _argIndex = 2;
      if (bookId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, bookId);
      }
      final int _cursorIndexOfAccountId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "accountId");
      final int _cursorIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
      final int _cursorIndexOfPageIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pageIndex");
      final int _cursorIndexOfChapter = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "chapter");
      final int _cursorIndexOfSection = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "section");
      final int _cursorIndexOfChapterName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "chapterName");
      final int _cursorIndexOfLastUpdate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdate");
      final List<Bookmarks> _result = new ArrayList<Bookmarks>();
      while (_stmt.step()) {
        final String _tmpAccountId;
        if (_stmt.isNull(_cursorIndexOfAccountId)) {
          _tmpAccountId = null;
        } else {
          _tmpAccountId = _stmt.getText(_cursorIndexOfAccountId);
        }
        final String _tmpBookId;
        if (_stmt.isNull(_cursorIndexOfBookId)) {
          _tmpBookId = null;
        } else {
          _tmpBookId = _stmt.getText(_cursorIndexOfBookId);
        }
        final String _tmpPageIndex;
        if (_stmt.isNull(_cursorIndexOfPageIndex)) {
          _tmpPageIndex = null;
        } else {
          _tmpPageIndex = _stmt.getText(_cursorIndexOfPageIndex);
        }
        final Integer _tmpChapter;
        if (_stmt.isNull(_cursorIndexOfChapter)) {
          _tmpChapter = null;
        } else {
          _tmpChapter = (int) (_stmt.getLong(_cursorIndexOfChapter));
        }
        final Integer _tmpSection;
        if (_stmt.isNull(_cursorIndexOfSection)) {
          _tmpSection = null;
        } else {
          _tmpSection = (int) (_stmt.getLong(_cursorIndexOfSection));
        }
        final String _tmpChapterName;
        if (_stmt.isNull(_cursorIndexOfChapterName)) {
          _tmpChapterName = null;
        } else {
          _tmpChapterName = _stmt.getText(_cursorIndexOfChapterName);
        }
        final int _tmpLastUpdate;
        _tmpLastUpdate = (int) (_stmt.getLong(_cursorIndexOfLastUpdate));
        final Bookmarks _item = new Bookmarks(_tmpAccountId,_tmpBookId,_tmpPageIndex,_tmpChapter,_tmpSection,_tmpChapterName,_tmpLastUpdate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  @Override
  public List<Integer> getLastUpdates(final String accountId) {
    return ((List<Integer>) DBUtil.performBlocking(__db, true, false, _connection -> queryLastUpdates(accountId, (SQLiteConnection) _connection)));
  }

  public static List queryLastUpdates(final String accountId, final SQLiteConnection _db) {
    // Only one column is selected, so it is read at index 0 without a name lookup.
    final String _sql = "SELECT lastUpdate FROM bookmarks WHERE accountId = ?";
    final SQLiteStatement _stmt = _db.prepare(_sql);
    try {
      int _argIndex = 1;
      if (accountId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, accountId);
      }
      final List<Integer> _result = new ArrayList<Integer>();
      while (_stmt.step()) {
        final Integer _item;
        // Unlike the full-row mappers, a NULL lastUpdate here becomes a null list element instead
        // of 0.
        if (_stmt.isNull(0)) {
          _item = null;
        } else {
          _item = (int) (_stmt.getLong(0));
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  @Override
  public int clampFutureTimestamps(final int cutoff, final int newValue) {
    // The interface takes cutoff first, but TimestampClampAction takes newValue first, so the
    // arguments are swapped here to match.
    return ((Integer) DBUtil.performBlocking(__db, false, true, new TimestampClampAction(newValue, cutoff, 0)));
  }

  public static Integer clampFutureTimestampsQuery(final int newValue, final int cutoff,
      final SQLiteConnection _db) {
    // The comparison is strictly greater than. With cutoff 1000 and newValue 900, rows at 1500 and
    // 1001 become 900 while a row at exactly 1000 stays, giving 2 if only those two qualified.
    final String _sql = "UPDATE bookmarks SET lastUpdate = ? WHERE lastUpdate > ?";
    final SQLiteStatement _stmt = _db.prepare(_sql);
    try {
      int _argIndex = 1;
      // Parameter 1 is the SET value and parameter 2 the WHERE bound, following the order of the
      // placeholders in the SQL.
      _stmt.bindLong(_argIndex, newValue);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, cutoff);
      _stmt.step();
      return SQLiteConnectionUtil.getTotalChangedRows(_db);
    } finally {
      _stmt.close();
    }
  }

  // Returns an empty list, as every column here is bound and read directly as text or an integer
  // without a converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
