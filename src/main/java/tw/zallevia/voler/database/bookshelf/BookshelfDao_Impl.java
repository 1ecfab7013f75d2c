/*
 * Stores and reads Bookshelf rows in a SQLite table through Room, and every public call runs on a
 * connection obtained from DBUtil.performBlocking. Writes run as non-read-only transactions, and
 * reads run read-only without a transaction. Inserts, whole-row updates and deletes go through
 * three statement adapters built once in the constructor, while the targeted queries prepare their
 * SQL on each call, bind arguments by position and close the statement in a finally block. Each
 * row read is mapped back into a Bookshelf by resolving columns by name, turning SQL NULLs into
 * Java nulls, the 0/1 flag into a boolean and the transType text into a RentalTransType through
 * the private converter pair at the end, which writing also uses. The syncTimestamp column links
 * updateFromRentingList, which stamps a row with a sync time, to getRecycled, which returns rows
 * whose stamp is older than a given time.
 */
package tw.zallevia.voler.database.bookshelf;

import androidx.room.EntityDeleteOrUpdateAdapter;
import app.announcement.WrappedFunction;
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

import tw.zallevia.voler.enums.RentalTransType;

/**
 * The unchecked suppression covers the raw cast of the performBlocking result to List<Bookshelf>
 * in getAllBySiteAndBookId.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BookshelfDao_Impl implements BookshelfDao {
  // The Room database that every method passes to DBUtil.performBlocking; no connection is kept
  // between calls, and each call gets one only for the length of its block.
  private final RoomDatabase __db;

  // Turns a Bookshelf into the INSERT OR IGNORE statement; it is created once and reused by add on
  // each call.
  private final EntityInsertAdapter<Bookshelf> __insertAdapterOfBookshelf;

  // Used by delete, and it matches the stored row only by the entity's seqNo, so the other fields
  // of the passed entity may differ from what is stored.
  private final EntityDeleteOrUpdateAdapter<Bookshelf> __deleteAdapterOfBookshelf;

  // Used by update, and it rewrites every column of the row whose seqNo equals the entity's seqNo.
  private final EntityDeleteOrUpdateAdapter<Bookshelf> __updateAdapterOfBookshelf;

  public BookshelfDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // The three adapters hold only SQL text and binding code, so building them here does not touch
    // the database; each statement is prepared later on the connection handed to add, update or
    // delete.
    this.__insertAdapterOfBookshelf = new EntityInsertAdapter<Bookshelf>() {
      @Override
      protected String createQuery() {
        // With OR IGNORE, a row that would break a constraint such as a duplicate key is skipped
        // by SQLite without an error, so add never overwrites an existing row and only update can
        // change one.
        return "INSERT OR IGNORE INTO `Bookshelf` (`seqNo`,`siteId`,`bookId`,`effectiveTimestamp`,`expiryTimestamp`,`creationTimestamp`,`coverImage`,`title`,`articleAuthor`,`pictureAuthor`,`translator`,`isOpenedBook`,`transType`,`key`,`syncTimestamp`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SQLiteStatement statement, final Bookshelf entity) {
        // Placeholders are 1-based and follow the column list in the SQL above, so index 1 is
        // seqNo and index 15 is syncTimestamp; adding a column means changing the SQL and every
        // index after it.
        statement.bindLong(1, entity.getSeqNo());
        // Nullable text and blob columns are bound with bindNull when the getter returns null,
        // because bindText and bindBlob need a value; seqNo and the timestamps are bound directly
        // with no null branch.
        if (entity.getSiteId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getSiteId());
        }
        if (entity.getBookId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getBookId());
        }
        // The three timestamps are written as raw longs with no conversion, so whatever unit the
        // entity holds is stored unchanged.
        statement.bindLong(4, entity.getEffectiveTimestamp());
        statement.bindLong(5, entity.getExpiryTimestamp());
        statement.bindLong(6, entity.getCreationTimestamp());
        // A null cover leaves the column NULL, which is exactly the state
        // updateCoverImageIfMissing looks for before filling it.
        if (entity.getCoverImage() == null) {
          statement.bindNull(7);
        } else {
          statement.bindBlob(7, entity.getCoverImage());
        }
        if (entity.getTitle() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getTitle());
        }
        if (entity.getArticleAuthor() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getArticleAuthor());
        }
        if (entity.getPictureAuthor() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getPictureAuthor());
        }
        if (entity.getTranslator() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getTranslator());
        }
        // The boolean is stored as an integer, 1 for true and 0 for false, and the readers turn it
        // back with a nonzero test.
        final int _tmp = entity.isOpenedBook() ? 1 : 0;
        statement.bindLong(12, _tmp);
        // transType has no null branch: the converter switches on the value, so a null transType
        // throws NullPointerException and the insert never runs; a non-null value is written as
        // its constant name, for example "Free".
        statement.bindText(13, __RentalTransType_enumToString(entity.getTransType()));
        if (entity.getKey() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getKey());
        }
        statement.bindLong(15, entity.getSyncTimestamp());
      }
    };
    this.__deleteAdapterOfBookshelf = new EntityDeleteOrUpdateAdapter<Bookshelf>() {
      @Override
      protected String createQuery() {
        // Only seqNo is bound, so deleting a Bookshelf whose seqNo matches no row changes nothing
        // and raises no error.
        return "DELETE FROM `Bookshelf` WHERE `seqNo` = ?";
      }

      @Override
      protected void bind(final SQLiteStatement statement, final Bookshelf entity) {
        statement.bindLong(1, entity.getSeqNo());
      }
    };
    this.__updateAdapterOfBookshelf = new EntityDeleteOrUpdateAdapter<Bookshelf>() {
      @Override
      protected String createQuery() {
        // OR ABORT makes a constraint violation abort this statement with an exception. The WHERE
        // uses the same seqNo that SET writes back, so the row keeps its seqNo, and an entity
        // whose seqNo matches no row leaves the table untouched without an error.
        return "UPDATE OR ABORT `Bookshelf` SET `seqNo` = ?,`siteId` = ?,`bookId` = ?,`effectiveTimestamp` = ?,`expiryTimestamp` = ?,`creationTimestamp` = ?,`coverImage` = ?,`title` = ?,`articleAuthor` = ?,`pictureAuthor` = ?,`translator` = ?,`isOpenedBook` = ?,`transType` = ?,`key` = ?,`syncTimestamp` = ? WHERE `seqNo` = ?";
      }

      @Override
      protected void bind(final SQLiteStatement statement, final Bookshelf entity) {
        // Bindings 1 to 15 mirror the insert adapter one for one; only binding 16 is extra.
        statement.bindLong(1, entity.getSeqNo());
        if (entity.getSiteId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getSiteId());
        }
        if (entity.getBookId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getBookId());
        }
        statement.bindLong(4, entity.getEffectiveTimestamp());
        statement.bindLong(5, entity.getExpiryTimestamp());
        statement.bindLong(6, entity.getCreationTimestamp());
        if (entity.getCoverImage() == null) {
          statement.bindNull(7);
        } else {
          statement.bindBlob(7, entity.getCoverImage());
        }
        if (entity.getTitle() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getTitle());
        }
        if (entity.getArticleAuthor() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getArticleAuthor());
        }
        if (entity.getPictureAuthor() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getPictureAuthor());
        }
        if (entity.getTranslator() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getTranslator());
        }
        final int _tmp = entity.isOpenedBook() ? 1 : 0;
        statement.bindLong(12, _tmp);
        // Same rule as the insert: a null transType throws from the converter before the statement
        // runs.
        statement.bindText(13, __RentalTransType_enumToString(entity.getTransType()));
        if (entity.getKey() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getKey());
        }
        statement.bindLong(15, entity.getSyncTimestamp());
        // Index 16 fills the WHERE placeholder from the same getter as index 1, which is why
        // update cannot move a row to a different seqNo.
        statement.bindLong(16, entity.getSeqNo());
      }
    };
  }

  @Override
  public void add(final Bookshelf item) {
    // The null check throws before performBlocking, so no connection or transaction is opened for
    // a null item.
    if (item == null) {
      throw new NullPointerException();
    }
    // The flags ask for a writable connection inside a transaction; the lambda returns null
    // because the block must yield a value and add has none to give.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // A conflicting row is skipped silently, so from add alone the caller cannot tell whether a
      // row was written.
      __insertAdapterOfBookshelf.insert(_connection, item);
      return null;
    });
  }

  @Override
  public void update(final Bookshelf item) {
    if (item == null) {
      throw new NullPointerException();
    }
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // handle runs the UPDATE for this single entity; a seqNo with no stored row leaves the table
      // unchanged, and nothing is reported back.
      __updateAdapterOfBookshelf.handle(_connection, item);
      return null;
    });
  }

  @Override
  public void delete(final Bookshelf item) {
    if (item == null) {
      throw new NullPointerException();
    }
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // As with update, a seqNo with no stored row makes this a no-op rather than an error.
      __deleteAdapterOfBookshelf.handle(_connection, item);
      return null;
    });
  }

  @Override
  public void deleteAll() {
    // SQLite table names are case-insensitive, so bookshelf here names the same table as
    // `Bookshelf` in the adapters. With no WHERE clause every row is removed, and on an empty
    // table nothing changes.
    final String _sql = "DELETE FROM bookshelf";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // A DELETE returns no result rows, so one step runs it to completion.
        _stmt.step();
        return null;
      } finally {
        // Closing in finally releases the prepared statement even when step throws, and the
        // exception still propagates out of performBlocking.
        _stmt.close();
      }
    });
  }

  @Override
  public void updateFromRentingList(final long seqNo, final long expiry, final boolean preserveOpened,
      final long syncTime) {
    // The CASE makes the opened flag one-way: it becomes 1 when the row already holds 1 or when
    // preserveOpened is true, and this call never resets it to 0. For example, stored 1 with
    // preserveOpened false stays 1, stored 0 with true becomes 1, and stored 0 with false stays 0.
    final String _sql = "UPDATE bookshelf SET expiryTimestamp = ?, isOpenedBook = CASE WHEN isOpenedBook = 1 OR ? = 1 THEN 1 ELSE 0 END, syncTimestamp = ? WHERE seqNo = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Positions follow the placeholders in order: expiry, then the flag inside the CASE, then
        // syncTime, then seqNo in the WHERE.
        _stmt.bindLong(1, expiry);
        final int _tmp = preserveOpened ? 1 : 0;
        _stmt.bindLong(2, _tmp);
        // Writing syncTime here keeps this row out of any later getRecycled call whose timestamp
        // is at or below this syncTime.
        _stmt.bindLong(3, syncTime);
        _stmt.bindLong(4, seqNo);
        // A seqNo with no stored row matches nothing, and the call returns normally without
        // reporting it.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Bookshelf get(final long seqNo) {
    final String _sql = "SELECT * FROM bookshelf WHERE seqNo = ?";
    // The first two flags, true and false, ask for a read-only connection without a transaction,
    // as every read in this class does.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, seqNo);
        // Columns are looked up by name in the SELECT * result, so their order in the table does
        // not matter; a missing column throws instead of silently reading the wrong field.
        final int _cursorIndexOfSeqNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "seqNo");
        final int _cursorIndexOfSiteId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "siteId");
        final int _cursorIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
        final int _cursorIndexOfEffectiveTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "effectiveTimestamp");
        final int _cursorIndexOfExpiryTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "expiryTimestamp");
        final int _cursorIndexOfCreationTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "creationTimestamp");
        final int _cursorIndexOfCoverImage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "coverImage");
        final int _cursorIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _cursorIndexOfArticleAuthor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "articleAuthor");
        final int _cursorIndexOfPictureAuthor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pictureAuthor");
        final int _cursorIndexOfTranslator = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translator");
        final int _cursorIndexOfIsOpenedBook = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isOpenedBook");
        final int _cursorIndexOfTransType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "transType");
        final int _cursorIndexOfKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "key");
        final int _cursorIndexOfSyncTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "syncTimestamp");
        final Bookshelf _result;
        // Only one step is taken, so at most one row is mapped; when no row has this seqNo, step
        // returns false and get returns null.
        if (_stmt.step()) {
          final long _tmpSeqNo;
          _tmpSeqNo = _stmt.getLong(_cursorIndexOfSeqNo);
          final String _tmpSiteId;
          // Each nullable column is checked with isNull first, so a SQL NULL becomes a Java null
          // rather than being read as text.
          if (_stmt.isNull(_cursorIndexOfSiteId)) {
            _tmpSiteId = null;
          } else {
            _tmpSiteId = _stmt.getText(_cursorIndexOfSiteId);
          }
          final String _tmpBookId;
          if (_stmt.isNull(_cursorIndexOfBookId)) {
            _tmpBookId = null;
          } else {
            _tmpBookId = _stmt.getText(_cursorIndexOfBookId);
          }
          final long _tmpEffectiveTimestamp;
          _tmpEffectiveTimestamp = _stmt.getLong(_cursorIndexOfEffectiveTimestamp);
          final long _tmpExpiryTimestamp;
          _tmpExpiryTimestamp = _stmt.getLong(_cursorIndexOfExpiryTimestamp);
          final long _tmpCreationTimestamp;
          _tmpCreationTimestamp = _stmt.getLong(_cursorIndexOfCreationTimestamp);
          final byte[] _tmpCoverImage;
          if (_stmt.isNull(_cursorIndexOfCoverImage)) {
            _tmpCoverImage = null;
          } else {
            _tmpCoverImage = _stmt.getBlob(_cursorIndexOfCoverImage);
          }
          final String _tmpTitle;
          if (_stmt.isNull(_cursorIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_cursorIndexOfTitle);
          }
          final String _tmpArticleAuthor;
          if (_stmt.isNull(_cursorIndexOfArticleAuthor)) {
            _tmpArticleAuthor = null;
          } else {
            _tmpArticleAuthor = _stmt.getText(_cursorIndexOfArticleAuthor);
          }
          final String _tmpPictureAuthor;
          if (_stmt.isNull(_cursorIndexOfPictureAuthor)) {
            _tmpPictureAuthor = null;
          } else {
            _tmpPictureAuthor = _stmt.getText(_cursorIndexOfPictureAuthor);
          }
          final String _tmpTranslator;
          if (_stmt.isNull(_cursorIndexOfTranslator)) {
            _tmpTranslator = null;
          } else {
            _tmpTranslator = _stmt.getText(_cursorIndexOfTranslator);
          }
          final boolean _tmpIsOpenedBook;
          final int _tmp;
          // The stored integer is read as a long and narrowed to int, and any nonzero value maps
          // to true, so both 1 and 2 read as opened.
          _tmp = (int) (_stmt.getLong(_cursorIndexOfIsOpenedBook));
          _tmpIsOpenedBook = _tmp != 0;
          final RentalTransType _tmpTransType;
          // transType is passed straight to the converter without an isNull check, and the
          // converter throws IllegalArgumentException for any text other than the four constant
          // names, which fails the whole query.
          _tmpTransType = __RentalTransType_stringToEnum(_stmt.getText(_cursorIndexOfTransType));
          final String _tmpKey;
          if (_stmt.isNull(_cursorIndexOfKey)) {
            _tmpKey = null;
          } else {
            _tmpKey = _stmt.getText(_cursorIndexOfKey);
          }
          final long _tmpSyncTimestamp;
          _tmpSyncTimestamp = _stmt.getLong(_cursorIndexOfSyncTimestamp);
          // Constructor arguments follow the table's column order, the same order the insert
          // binds; several neighbours share a type, so a misplaced argument would compile and swap
          // fields.
          _result = new Bookshelf(_tmpSeqNo,_tmpSiteId,_tmpBookId,_tmpEffectiveTimestamp,_tmpExpiryTimestamp,_tmpCreationTimestamp,_tmpCoverImage,_tmpTitle,_tmpArticleAuthor,_tmpPictureAuthor,_tmpTranslator,_tmpIsOpenedBook,_tmpTransType,_tmpKey,_tmpSyncTimestamp);
        } else {
          // A missing seqNo gives null here, so callers must handle the absent case.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Bookshelf getByBookId(final String bookId) {
    // The lambda delegates to the static queryByBookId and passes this, so the static method can
    // reach the private enum converter.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> queryByBookId(this, bookId, _connection));
  }

  /** The body of getByBookId on the given connection. */
  public static Bookshelf queryByBookId(final BookshelfDao_Impl dao, final String bookId, final SQLiteConnection _connection) {
    // The caller owns the connection, which must already be open; this method prepares and closes
    // only its own statement and leaves the connection as it found it.
    final String _sql = "SELECT * FROM bookshelf WHERE bookId = ?";
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      int _argIndex = 1;
      // A null bookId is bound as NULL, and bookId = NULL is never true in SQL, so a null argument
      // finds no row and the result is null even when rows with a null bookId exist.
      if (bookId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, bookId);
      }
      final int _cursorIndexOfSeqNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "seqNo");
      final int _cursorIndexOfSiteId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "siteId");
      final int _cursorIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
      final int _cursorIndexOfEffectiveTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "effectiveTimestamp");
      final int _cursorIndexOfExpiryTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "expiryTimestamp");
      final int _cursorIndexOfCreationTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "creationTimestamp");
      final int _cursorIndexOfCoverImage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "coverImage");
      final int _cursorIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
      final int _cursorIndexOfArticleAuthor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "articleAuthor");
      final int _cursorIndexOfPictureAuthor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pictureAuthor");
      final int _cursorIndexOfTranslator = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translator");
      final int _cursorIndexOfIsOpenedBook = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isOpenedBook");
      final int _cursorIndexOfTransType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "transType");
      final int _cursorIndexOfKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "key");
      final int _cursorIndexOfSyncTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "syncTimestamp");
      final Bookshelf _result;
      // Only the first matching row is mapped; because the query has no ORDER BY, which row comes
      // first is not fixed when several rows share a bookId.
      if (_stmt.step()) {
        final long _tmpSeqNo;
        _tmpSeqNo = _stmt.getLong(_cursorIndexOfSeqNo);
        final String _tmpSiteId;
        if (_stmt.isNull(_cursorIndexOfSiteId)) {
          _tmpSiteId = null;
        } else {
          _tmpSiteId = _stmt.getText(_cursorIndexOfSiteId);
        }
        final String _tmpBookId;
        if (_stmt.isNull(_cursorIndexOfBookId)) {
          _tmpBookId = null;
        } else {
          _tmpBookId = _stmt.getText(_cursorIndexOfBookId);
        }
        final long _tmpEffectiveTimestamp;
        _tmpEffectiveTimestamp = _stmt.getLong(_cursorIndexOfEffectiveTimestamp);
        final long _tmpExpiryTimestamp;
        _tmpExpiryTimestamp = _stmt.getLong(_cursorIndexOfExpiryTimestamp);
        final long _tmpCreationTimestamp;
        _tmpCreationTimestamp = _stmt.getLong(_cursorIndexOfCreationTimestamp);
        final byte[] _tmpCoverImage;
        if (_stmt.isNull(_cursorIndexOfCoverImage)) {
          _tmpCoverImage = null;
        } else {
          _tmpCoverImage = _stmt.getBlob(_cursorIndexOfCoverImage);
        }
        final String _tmpTitle;
        if (_stmt.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _stmt.getText(_cursorIndexOfTitle);
        }
        final String _tmpArticleAuthor;
        if (_stmt.isNull(_cursorIndexOfArticleAuthor)) {
          _tmpArticleAuthor = null;
        } else {
          _tmpArticleAuthor = _stmt.getText(_cursorIndexOfArticleAuthor);
        }
        final String _tmpPictureAuthor;
        if (_stmt.isNull(_cursorIndexOfPictureAuthor)) {
          _tmpPictureAuthor = null;
        } else {
          _tmpPictureAuthor = _stmt.getText(_cursorIndexOfPictureAuthor);
        }
        final String _tmpTranslator;
        if (_stmt.isNull(_cursorIndexOfTranslator)) {
          _tmpTranslator = null;
        } else {
          _tmpTranslator = _stmt.getText(_cursorIndexOfTranslator);
        }
        final boolean _tmpIsOpenedBook;
        final int _tmp;
        _tmp = (int) (_stmt.getLong(_cursorIndexOfIsOpenedBook));
        _tmpIsOpenedBook = _tmp != 0;
        final RentalTransType _tmpTransType;
        // A static method has no this, so the converter is reached through the passed dao.
        _tmpTransType = dao.__RentalTransType_stringToEnum(_stmt.getText(_cursorIndexOfTransType));
        final String _tmpKey;
        if (_stmt.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _stmt.getText(_cursorIndexOfKey);
        }
        final long _tmpSyncTimestamp;
        _tmpSyncTimestamp = _stmt.getLong(_cursorIndexOfSyncTimestamp);
        _result = new Bookshelf(_tmpSeqNo,_tmpSiteId,_tmpBookId,_tmpEffectiveTimestamp,_tmpExpiryTimestamp,_tmpCreationTimestamp,_tmpCoverImage,_tmpTitle,_tmpArticleAuthor,_tmpPictureAuthor,_tmpTranslator,_tmpIsOpenedBook,_tmpTransType,_tmpKey,_tmpSyncTimestamp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  @Override
  public List<String> getAllBookIds() {
    final String _sql = "SELECT bookId FROM bookshelf";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<String> _result = new ArrayList<String>();
        while (_stmt.step()) {
          final String _item;
          // The single selected column sits at index 0; null bookIds are kept as null entries and
          // duplicates are kept too, giving one entry per row.
          if (_stmt.isNull(0)) {
            _item = null;
          } else {
            _item = _stmt.getText(0);
          }
          _result.add(_item);
        }
        // An empty table yields an empty list, never null.
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<Bookshelf> getAllBySiteAndBookId(final String siteId, final String bookId) {
    // The work is handed to performBlocking as a WrappedFunction carrying this DAO and both ids,
    // with the same read-only, no-transaction flags as the other reads; the result comes back
    // untyped, hence the cast.
    return (List<Bookshelf>) DBUtil.performBlocking(__db, true, false, new WrappedFunction(this, siteId, bookId));
  }

  /** The query of getAllBySiteAndBookId, run on the connection Room hands over. */
  public static List<Bookshelf> queryAllBySiteAndBookId(final BookshelfDao_Impl dao, final String siteId, final String bookId, final SQLiteConnection _connection) {
    // Like queryByBookId, this method runs on a connection the caller already holds and closes
    // only its own statement.
    final String _sql = "SELECT * FROM bookshelf WHERE siteId = ? AND bookId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Each null id is bound as NULL, which no = comparison matches, so a null siteId or bookId
        // always gives an empty list.
        if (siteId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, siteId);
        }
        _argIndex = 2;
        if (bookId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, bookId);
        }
        final int _cursorIndexOfSeqNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "seqNo");
        final int _cursorIndexOfSiteId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "siteId");
        final int _cursorIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
        final int _cursorIndexOfEffectiveTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "effectiveTimestamp");
        final int _cursorIndexOfExpiryTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "expiryTimestamp");
        final int _cursorIndexOfCreationTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "creationTimestamp");
        final int _cursorIndexOfCoverImage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "coverImage");
        final int _cursorIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _cursorIndexOfArticleAuthor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "articleAuthor");
        final int _cursorIndexOfPictureAuthor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pictureAuthor");
        final int _cursorIndexOfTranslator = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translator");
        final int _cursorIndexOfIsOpenedBook = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isOpenedBook");
        final int _cursorIndexOfTransType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "transType");
        final int _cursorIndexOfKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "key");
        final int _cursorIndexOfSyncTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "syncTimestamp");
        final List<Bookshelf> _result = new ArrayList<Bookshelf>();
        // Every matching row is mapped, in no fixed order, and no match gives an empty list rather
        // than null.
        while (_stmt.step()) {
          final Bookshelf _item;
          final long _tmpSeqNo;
          _tmpSeqNo = _stmt.getLong(_cursorIndexOfSeqNo);
          final String _tmpSiteId;
          if (_stmt.isNull(_cursorIndexOfSiteId)) {
            _tmpSiteId = null;
          } else {
            _tmpSiteId = _stmt.getText(_cursorIndexOfSiteId);
          }
          final String _tmpBookId;
          if (_stmt.isNull(_cursorIndexOfBookId)) {
            _tmpBookId = null;
          } else {
            _tmpBookId = _stmt.getText(_cursorIndexOfBookId);
          }
          final long _tmpEffectiveTimestamp;
          _tmpEffectiveTimestamp = _stmt.getLong(_cursorIndexOfEffectiveTimestamp);
          final long _tmpExpiryTimestamp;
          _tmpExpiryTimestamp = _stmt.getLong(_cursorIndexOfExpiryTimestamp);
          final long _tmpCreationTimestamp;
          _tmpCreationTimestamp = _stmt.getLong(_cursorIndexOfCreationTimestamp);
          final byte[] _tmpCoverImage;
          if (_stmt.isNull(_cursorIndexOfCoverImage)) {
            _tmpCoverImage = null;
          } else {
            _tmpCoverImage = _stmt.getBlob(_cursorIndexOfCoverImage);
          }
          final String _tmpTitle;
          if (_stmt.isNull(_cursorIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_cursorIndexOfTitle);
          }
          final String _tmpArticleAuthor;
          if (_stmt.isNull(_cursorIndexOfArticleAuthor)) {
            _tmpArticleAuthor = null;
          } else {
            _tmpArticleAuthor = _stmt.getText(_cursorIndexOfArticleAuthor);
          }
          final String _tmpPictureAuthor;
          if (_stmt.isNull(_cursorIndexOfPictureAuthor)) {
            _tmpPictureAuthor = null;
          } else {
            _tmpPictureAuthor = _stmt.getText(_cursorIndexOfPictureAuthor);
          }
          final String _tmpTranslator;
          if (_stmt.isNull(_cursorIndexOfTranslator)) {
            _tmpTranslator = null;
          } else {
            _tmpTranslator = _stmt.getText(_cursorIndexOfTranslator);
          }
          final boolean _tmpIsOpenedBook;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_cursorIndexOfIsOpenedBook));
          _tmpIsOpenedBook = _tmp != 0;
          final RentalTransType _tmpTransType;
          // As in queryByBookId, the converter is reached through dao because this method is
          // static.
          _tmpTransType = dao.__RentalTransType_stringToEnum(_stmt.getText(_cursorIndexOfTransType));
          final String _tmpKey;
          if (_stmt.isNull(_cursorIndexOfKey)) {
            _tmpKey = null;
          } else {
            _tmpKey = _stmt.getText(_cursorIndexOfKey);
          }
          final long _tmpSyncTimestamp;
          _tmpSyncTimestamp = _stmt.getLong(_cursorIndexOfSyncTimestamp);
          _item = new Bookshelf(_tmpSeqNo,_tmpSiteId,_tmpBookId,_tmpEffectiveTimestamp,_tmpExpiryTimestamp,_tmpCreationTimestamp,_tmpCoverImage,_tmpTitle,_tmpArticleAuthor,_tmpPictureAuthor,_tmpTranslator,_tmpIsOpenedBook,_tmpTransType,_tmpKey,_tmpSyncTimestamp);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
  }

  @Override
  public List<Bookshelf> getAll() {
    // ORDER BY seqNo DESC puts the highest seqNo first, so stored rows with seqNo 3, 1 and 2 come
    // back as 3, 2, 1.
    final String _sql = "SELECT * FROM bookshelf ORDER BY seqNo DESC";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _cursorIndexOfSeqNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "seqNo");
        final int _cursorIndexOfSiteId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "siteId");
        final int _cursorIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
        final int _cursorIndexOfEffectiveTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "effectiveTimestamp");
        final int _cursorIndexOfExpiryTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "expiryTimestamp");
        final int _cursorIndexOfCreationTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "creationTimestamp");
        final int _cursorIndexOfCoverImage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "coverImage");
        final int _cursorIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _cursorIndexOfArticleAuthor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "articleAuthor");
        final int _cursorIndexOfPictureAuthor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pictureAuthor");
        final int _cursorIndexOfTranslator = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translator");
        final int _cursorIndexOfIsOpenedBook = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isOpenedBook");
        final int _cursorIndexOfTransType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "transType");
        final int _cursorIndexOfKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "key");
        final int _cursorIndexOfSyncTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "syncTimestamp");
        // Rows are appended in the order SQLite returns them, so the descending order reaches the
        // caller unchanged.
        final List<Bookshelf> _result = new ArrayList<Bookshelf>();
        while (_stmt.step()) {
          final Bookshelf _item;
          final long _tmpSeqNo;
          _tmpSeqNo = _stmt.getLong(_cursorIndexOfSeqNo);
          final String _tmpSiteId;
          if (_stmt.isNull(_cursorIndexOfSiteId)) {
            _tmpSiteId = null;
          } else {
            _tmpSiteId = _stmt.getText(_cursorIndexOfSiteId);
          }
          final String _tmpBookId;
          if (_stmt.isNull(_cursorIndexOfBookId)) {
            _tmpBookId = null;
          } else {
            _tmpBookId = _stmt.getText(_cursorIndexOfBookId);
          }
          final long _tmpEffectiveTimestamp;
          _tmpEffectiveTimestamp = _stmt.getLong(_cursorIndexOfEffectiveTimestamp);
          final long _tmpExpiryTimestamp;
          _tmpExpiryTimestamp = _stmt.getLong(_cursorIndexOfExpiryTimestamp);
          final long _tmpCreationTimestamp;
          _tmpCreationTimestamp = _stmt.getLong(_cursorIndexOfCreationTimestamp);
          final byte[] _tmpCoverImage;
          if (_stmt.isNull(_cursorIndexOfCoverImage)) {
            _tmpCoverImage = null;
          } else {
            _tmpCoverImage = _stmt.getBlob(_cursorIndexOfCoverImage);
          }
          final String _tmpTitle;
          if (_stmt.isNull(_cursorIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_cursorIndexOfTitle);
          }
          final String _tmpArticleAuthor;
          if (_stmt.isNull(_cursorIndexOfArticleAuthor)) {
            _tmpArticleAuthor = null;
          } else {
            _tmpArticleAuthor = _stmt.getText(_cursorIndexOfArticleAuthor);
          }
          final String _tmpPictureAuthor;
          if (_stmt.isNull(_cursorIndexOfPictureAuthor)) {
            _tmpPictureAuthor = null;
          } else {
            _tmpPictureAuthor = _stmt.getText(_cursorIndexOfPictureAuthor);
          }
          final String _tmpTranslator;
          if (_stmt.isNull(_cursorIndexOfTranslator)) {
            _tmpTranslator = null;
          } else {
            _tmpTranslator = _stmt.getText(_cursorIndexOfTranslator);
          }
          final boolean _tmpIsOpenedBook;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_cursorIndexOfIsOpenedBook));
          _tmpIsOpenedBook = _tmp != 0;
          final RentalTransType _tmpTransType;
          _tmpTransType = __RentalTransType_stringToEnum(_stmt.getText(_cursorIndexOfTransType));
          final String _tmpKey;
          if (_stmt.isNull(_cursorIndexOfKey)) {
            _tmpKey = null;
          } else {
            _tmpKey = _stmt.getText(_cursorIndexOfKey);
          }
          final long _tmpSyncTimestamp;
          _tmpSyncTimestamp = _stmt.getLong(_cursorIndexOfSyncTimestamp);
          _item = new Bookshelf(_tmpSeqNo,_tmpSiteId,_tmpBookId,_tmpEffectiveTimestamp,_tmpExpiryTimestamp,_tmpCreationTimestamp,_tmpCoverImage,_tmpTitle,_tmpArticleAuthor,_tmpPictureAuthor,_tmpTranslator,_tmpIsOpenedBook,_tmpTransType,_tmpKey,_tmpSyncTimestamp);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<Bookshelf> getRecycled(final long timestamp) {
    // The comparison is strict: with a timestamp of 100, a row whose syncTimestamp is 99 is
    // returned and a row with exactly 100 is not.
    final String _sql = "SELECT * FROM bookshelf WHERE syncTimestamp < ?";
    // This method only reads the matching rows and deletes none of them.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, timestamp);
        final int _cursorIndexOfSeqNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "seqNo");
        final int _cursorIndexOfSiteId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "siteId");
        final int _cursorIndexOfBookId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bookId");
        final int _cursorIndexOfEffectiveTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "effectiveTimestamp");
        final int _cursorIndexOfExpiryTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "expiryTimestamp");
        final int _cursorIndexOfCreationTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "creationTimestamp");
        final int _cursorIndexOfCoverImage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "coverImage");
        final int _cursorIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _cursorIndexOfArticleAuthor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "articleAuthor");
        final int _cursorIndexOfPictureAuthor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pictureAuthor");
        final int _cursorIndexOfTranslator = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translator");
        final int _cursorIndexOfIsOpenedBook = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isOpenedBook");
        final int _cursorIndexOfTransType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "transType");
        final int _cursorIndexOfKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "key");
        final int _cursorIndexOfSyncTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "syncTimestamp");
        final List<Bookshelf> _result = new ArrayList<Bookshelf>();
        while (_stmt.step()) {
          final Bookshelf _item;
          final long _tmpSeqNo;
          _tmpSeqNo = _stmt.getLong(_cursorIndexOfSeqNo);
          final String _tmpSiteId;
          if (_stmt.isNull(_cursorIndexOfSiteId)) {
            _tmpSiteId = null;
          } else {
            _tmpSiteId = _stmt.getText(_cursorIndexOfSiteId);
          }
          final String _tmpBookId;
          if (_stmt.isNull(_cursorIndexOfBookId)) {
            _tmpBookId = null;
          } else {
            _tmpBookId = _stmt.getText(_cursorIndexOfBookId);
          }
          final long _tmpEffectiveTimestamp;
          _tmpEffectiveTimestamp = _stmt.getLong(_cursorIndexOfEffectiveTimestamp);
          final long _tmpExpiryTimestamp;
          _tmpExpiryTimestamp = _stmt.getLong(_cursorIndexOfExpiryTimestamp);
          final long _tmpCreationTimestamp;
          _tmpCreationTimestamp = _stmt.getLong(_cursorIndexOfCreationTimestamp);
          final byte[] _tmpCoverImage;
          if (_stmt.isNull(_cursorIndexOfCoverImage)) {
            _tmpCoverImage = null;
          } else {
            _tmpCoverImage = _stmt.getBlob(_cursorIndexOfCoverImage);
          }
          final String _tmpTitle;
          if (_stmt.isNull(_cursorIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_cursorIndexOfTitle);
          }
          final String _tmpArticleAuthor;
          if (_stmt.isNull(_cursorIndexOfArticleAuthor)) {
            _tmpArticleAuthor = null;
          } else {
            _tmpArticleAuthor = _stmt.getText(_cursorIndexOfArticleAuthor);
          }
          final String _tmpPictureAuthor;
          if (_stmt.isNull(_cursorIndexOfPictureAuthor)) {
            _tmpPictureAuthor = null;
          } else {
            _tmpPictureAuthor = _stmt.getText(_cursorIndexOfPictureAuthor);
          }
          final String _tmpTranslator;
          if (_stmt.isNull(_cursorIndexOfTranslator)) {
            _tmpTranslator = null;
          } else {
            _tmpTranslator = _stmt.getText(_cursorIndexOfTranslator);
          }
          final boolean _tmpIsOpenedBook;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_cursorIndexOfIsOpenedBook));
          _tmpIsOpenedBook = _tmp != 0;
          final RentalTransType _tmpTransType;
          _tmpTransType = __RentalTransType_stringToEnum(_stmt.getText(_cursorIndexOfTransType));
          final String _tmpKey;
          if (_stmt.isNull(_cursorIndexOfKey)) {
            _tmpKey = null;
          } else {
            _tmpKey = _stmt.getText(_cursorIndexOfKey);
          }
          final long _tmpSyncTimestamp;
          _tmpSyncTimestamp = _stmt.getLong(_cursorIndexOfSyncTimestamp);
          _item = new Bookshelf(_tmpSeqNo,_tmpSiteId,_tmpBookId,_tmpEffectiveTimestamp,_tmpExpiryTimestamp,_tmpCreationTimestamp,_tmpCoverImage,_tmpTitle,_tmpArticleAuthor,_tmpPictureAuthor,_tmpTranslator,_tmpIsOpenedBook,_tmpTransType,_tmpKey,_tmpSyncTimestamp);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public int updateOpenedBook(final long seqNo, final boolean isOpened) {
    final String _sql = "UPDATE bookshelf SET isOpenedBook = ? WHERE seqNo = ?";
    // Runs in a write transaction like the other single-column updates, but this one returns a
    // count instead of nothing.
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The flag is overwritten in either direction, 1 or 0, unlike the one-way CASE in
        // updateFromRentingList.
        final int _tmp = isOpened ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, seqNo);
        _stmt.step();
        // The changed-row count is read from the same connection right after step, so it reflects
        // this UPDATE, and 0 tells the caller that no row has this seqNo.
        return SQLiteConnectionUtil.getTotalChangedRows(_connection);
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void updateKey(final String key, final String bookId) {
    // Rows are matched by bookId, so every row sharing that bookId gets the same key. The
    // parameters come key first and bookId second, the reverse of how rows are found.
    final String _sql = "UPDATE bookshelf SET key = ? WHERE bookId = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null key clears the column, while a null bookId binds NULL and so updates no row.
        if (key == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, key);
        }
        _argIndex = 2;
        if (bookId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, bookId);
        }
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void updateCoverImageIfMissing(final long seqNo, final byte[] coverImage) {
    // The IS NULL condition means a stored cover is never replaced: the first non-null image
    // written wins, and later calls for the same seqNo change nothing.
    final String _sql = "UPDATE bookshelf SET coverImage = ? WHERE seqNo = ? AND coverImage IS NULL";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null coverImage would set an already NULL column to NULL, so such a call has no effect
        // on any row.
        if (coverImage == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindBlob(_argIndex, coverImage);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, seqNo);
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns an empty list because no converter class is needed: the only non-primitive mapping,
  // RentalTransType, is handled by the two private methods below.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Each constant is stored as its own name. A null argument makes the switch throw
  // NullPointerException, and default is reached only for a RentalTransType constant not listed
  // here.
  private String __RentalTransType_enumToString(final RentalTransType _value) {
    switch (_value) {
      case Point: return "Point";
      case Copy: return "Copy";
      case Free: return "Free";
      case Unknown: return "Unknown";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // This inverse mapping is case-sensitive, so "free" or any text other than the four exact names
  // throws IllegalArgumentException, and a null string makes the switch throw
  // NullPointerException. It must list the same names as enumToString, or rows written by the
  // insert and update adapters could not be read back.
  private RentalTransType __RentalTransType_stringToEnum(final String _value) {
    switch (_value) {
      case "Point": return RentalTransType.Point;
      case "Copy": return RentalTransType.Copy;
      case "Free": return RentalTransType.Free;
      case "Unknown": return RentalTransType.Unknown;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }
}
