/*
 * Defines the SQLite schema for five tables (bookshelf entries, reading footprints, bookmarks,
 * activity logs and pending open-book events) and hands out the DAO objects that read and write
 * them. When the database opens, the library calls the delegate built by createOpenDelegate. That
 * delegate creates the tables in a fresh file, checks each existing table against its expected
 * shape, and starts the invalidation tracker. The tracker watches the same five table names that
 * clearAllTables empties. Each DAO getter builds its implementation lazily, at most once per
 * database instance, using double-checked locking on a volatile field.
 */
package tw.zallevia.voler.database;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;





import tw.zallevia.voler.database.bookmarks.BookmarksDao;
import tw.zallevia.voler.database.bookmarks.BookmarksDao_Impl;
import tw.zallevia.voler.database.bookshelf.BookshelfDao;
import tw.zallevia.voler.database.bookshelf.BookshelfDao_Impl;
import tw.zallevia.voler.database.footprints.FootprintsDao;
import tw.zallevia.voler.database.footprints.FootprintsDao_Impl;
import tw.zallevia.voler.database.openbook.OpenBookPendingEventDao;
import tw.zallevia.voler.database.openbook.OpenBookPendingEventDao_Impl;

/**
 * Concrete database whose four DAO fields start null and are filled on first request. Because the
 * fields are volatile, a thread that sees a non-null value also sees a fully constructed DAO.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MainDatabase_Impl extends MainDatabase {
  private volatile BookshelfDao _bookshelfDao;

  private volatile FootprintsDao _footprintsDao;

  private volatile BookmarksDao _bookmarksDao;

  private volatile OpenBookPendingEventDao _openBookPendingEventDao;

  @Override
  public RoomOpenDelegate createOpenDelegate() {
    // The first argument is the schema version and the second is the identity string that
    // createAllTables writes into room_master_table. The two strings must stay in step with each
    // other.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(5, "1578897577aebb9af1d47adffc87f9f2", "ad9310729476aac5f75cba39143bc3ba") {
      @Override
      public void createAllTables(final SQLiteConnection db) {
        // seqNo alone is the primary key, so a second row with the same seqNo conflicts on insert.
        // The nullable columns (coverImage, the three author/translator fields and key) are the
        // only ones that may hold NULL.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `Bookshelf` (`seqNo` INTEGER NOT NULL, `siteId` TEXT NOT NULL, `bookId` TEXT NOT NULL, `effectiveTimestamp` INTEGER NOT NULL, `expiryTimestamp` INTEGER NOT NULL, `creationTimestamp` INTEGER NOT NULL, `coverImage` BLOB, `title` TEXT NOT NULL, `articleAuthor` TEXT, `pictureAuthor` TEXT, `translator` TEXT, `isOpenedBook` INTEGER NOT NULL, `transType` TEXT NOT NULL, `key` TEXT, `syncTimestamp` INTEGER NOT NULL, PRIMARY KEY(`seqNo`))");
        // The composite key (accountId, bookId) means each account keeps a single footprint row
        // per book. A newer reading position has to replace that row, not add a second one.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `Footprints` (`accountId` TEXT NOT NULL, `bookId` TEXT NOT NULL, `pageIndex` TEXT NOT NULL, `progress` REAL, `readMinutes` INTEGER NOT NULL, `lastUpdate` INTEGER NOT NULL, PRIMARY KEY(`accountId`, `bookId`))");
        // Adding pageIndex to the key lets one account hold many bookmarks in the same book, but
        // only one per page.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `Bookmarks` (`accountId` TEXT NOT NULL, `bookId` TEXT NOT NULL, `pageIndex` TEXT NOT NULL, `chapter` INTEGER, `section` INTEGER, `chapterName` TEXT, `lastUpdate` INTEGER NOT NULL, PRIMARY KEY(`accountId`, `bookId`, `pageIndex`))");
        // All five non-payload columns form the key. Two log entries collide only if they share
        // the account, book, timestamp, type and key; payload alone cannot tell them apart.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `ActivityLogs` (`accountId` TEXT NOT NULL, `bookId` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `type` INTEGER NOT NULL, `key` TEXT NOT NULL, `payload` TEXT, PRIMARY KEY(`accountId`, `bookId`, `timestamp`, `type`, `key`))");
        // AUTOINCREMENT makes SQLite hand out increasing ids that are not reused after deletes.
        // Callers leave id unset on insert.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `OpenBookPendingEvents` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `accountId` TEXT NOT NULL, `siteId` TEXT NOT NULL, `siteAccountId` TEXT NOT NULL, `bookId` TEXT NOT NULL, `rentalSeqNo` INTEGER, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `attemptCount` INTEGER NOT NULL, `nextRetryAt` INTEGER NOT NULL, `lastStatus` INTEGER, `lastError` TEXT)");
        // The unique index allows at most one pending event per (accountId, siteId, bookId). For
        // example, a second insert for the same account, site and book fails unless the DAO uses a
        // conflict strategy such as replace.
        SQLite.execSQL(db, "CREATE UNIQUE INDEX IF NOT EXISTS `index_OpenBookPendingEvents_accountId_siteId_bookId` ON `OpenBookPendingEvents` (`accountId`, `siteId`, `bookId`)");
        // These two plain indexes let lookups filtered or sorted by nextRetryAt or createdAt use
        // an index instead of scanning the table.
        SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_OpenBookPendingEvents_nextRetryAt` ON `OpenBookPendingEvents` (`nextRetryAt`)");
        SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_OpenBookPendingEvents_createdAt` ON `OpenBookPendingEvents` (`createdAt`)");
        // The identity string is stored so that a later open can compare it with the one compiled
        // into this class. INSERT OR REPLACE with a fixed id keeps exactly one row, so re-running
        // this statement overwrites rather than duplicates.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        SQLite.execSQL(db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1578897577aebb9af1d47adffc87f9f2')");
      }

      @Override
      public void dropAllTables(final SQLiteConnection db) {
        // Only the five entity tables are dropped. Their indexes go with them in SQLite, while
        // room_master_table survives and is rewritten by createAllTables.
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `Bookshelf`");
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `Footprints`");
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `Bookmarks`");
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `ActivityLogs`");
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `OpenBookPendingEvents`");
      }

      // No extra setup runs after table creation; seeding data here would run only on a brand-new
      // file.
      @Override
      public void onCreate(final SQLiteConnection db) {
      }

      @Override
      public void onOpen(final SQLiteConnection db) {
        // This runs on every open, not just after creation, so change tracking works whether the
        // file was new, migrated or already current.
        internalInitInvalidationTracker(db);
      }

      @Override
      public void onPreMigrate(final SQLiteConnection db) {
        // Remove FTS triggers before the schema is migrated
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Nothing is rebuilt after migration. This also holds for FTS triggers, since the
      // invalidation tracker built below has no shadow tables.
      @Override
      public void onPostMigrate(final SQLiteConnection db) {
      }

      @Override
      public RoomOpenDelegate.ValidationResult onValidateSchema(final SQLiteConnection db) {
        // Each Column gives name, SQL type, NOT NULL flag and position in the primary key, where 0
        // means not part of the key. These values must match the CREATE TABLE statement above
        // exactly, or validation fails on every open.
        final HashMap<String, TableInfo.Column> _columnsBookshelf = new HashMap<String, TableInfo.Column>(15);
        _columnsBookshelf.put("seqNo", new TableInfo.Column("seqNo", "INTEGER", true, 1, null, 1));
        _columnsBookshelf.put("siteId", new TableInfo.Column("siteId", "TEXT", true, 0, null, 1));
        _columnsBookshelf.put("bookId", new TableInfo.Column("bookId", "TEXT", true, 0, null, 1));
        _columnsBookshelf.put("effectiveTimestamp", new TableInfo.Column("effectiveTimestamp", "INTEGER", true, 0, null, 1));
        _columnsBookshelf.put("expiryTimestamp", new TableInfo.Column("expiryTimestamp", "INTEGER", true, 0, null, 1));
        _columnsBookshelf.put("creationTimestamp", new TableInfo.Column("creationTimestamp", "INTEGER", true, 0, null, 1));
        _columnsBookshelf.put("coverImage", new TableInfo.Column("coverImage", "BLOB", false, 0, null, 1));
        _columnsBookshelf.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsBookshelf.put("articleAuthor", new TableInfo.Column("articleAuthor", "TEXT", false, 0, null, 1));
        _columnsBookshelf.put("pictureAuthor", new TableInfo.Column("pictureAuthor", "TEXT", false, 0, null, 1));
        _columnsBookshelf.put("translator", new TableInfo.Column("translator", "TEXT", false, 0, null, 1));
        _columnsBookshelf.put("isOpenedBook", new TableInfo.Column("isOpenedBook", "INTEGER", true, 0, null, 1));
        _columnsBookshelf.put("transType", new TableInfo.Column("transType", "TEXT", true, 0, null, 1));
        _columnsBookshelf.put("key", new TableInfo.Column("key", "TEXT", false, 0, null, 1));
        _columnsBookshelf.put("syncTimestamp", new TableInfo.Column("syncTimestamp", "INTEGER", true, 0, null, 1));
        // An empty foreign-key set and an empty index set mean an existing table with any foreign
        // key or index would not compare equal.
        final HashSet _foreignKeysBookshelf = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesBookshelf = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBookshelf = new TableInfo("Bookshelf", _columnsBookshelf, _foreignKeysBookshelf, _indicesBookshelf);
        // TableInfo.read inspects the table as it is on disk. Comparing that with the expected
        // description catches a file left in the wrong shape by an incomplete or wrong migration.
        final TableInfo _existingBookshelf = TableInfo.read(db, "Bookshelf");
        // Tables are checked in a fixed order and the first mismatch returns at once. A later
        // broken table is only reported after the earlier ones are fixed.
        if (!_infoBookshelf.equals(_existingBookshelf)) {
          return new RoomOpenDelegate.ValidationResult(false, "Bookshelf(tw.zallevia.voler.database.bookshelf.Bookshelf).\n"
                  + " Expected:\n" + _infoBookshelf + "\n"
                  + " Found:\n" + _existingBookshelf);
        }
        final HashMap<String, TableInfo.Column> _columnsFootprints = new HashMap<String, TableInfo.Column>(6);
        // Key positions 1 and 2 follow the PRIMARY KEY(`accountId`, `bookId`) order. Swapping them
        // would not match the table read from disk.
        _columnsFootprints.put("accountId", new TableInfo.Column("accountId", "TEXT", true, 1, null, 1));
        _columnsFootprints.put("bookId", new TableInfo.Column("bookId", "TEXT", true, 2, null, 1));
        _columnsFootprints.put("pageIndex", new TableInfo.Column("pageIndex", "TEXT", true, 0, null, 1));
        _columnsFootprints.put("progress", new TableInfo.Column("progress", "REAL", false, 0, null, 1));
        _columnsFootprints.put("readMinutes", new TableInfo.Column("readMinutes", "INTEGER", true, 0, null, 1));
        _columnsFootprints.put("lastUpdate", new TableInfo.Column("lastUpdate", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysFootprints = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesFootprints = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFootprints = new TableInfo("Footprints", _columnsFootprints, _foreignKeysFootprints, _indicesFootprints);
        final TableInfo _existingFootprints = TableInfo.read(db, "Footprints");
        if (!_infoFootprints.equals(_existingFootprints)) {
          return new RoomOpenDelegate.ValidationResult(false, "Footprints(tw.zallevia.voler.database.footprints.Footprints).\n"
                  + " Expected:\n" + _infoFootprints + "\n"
                  + " Found:\n" + _existingFootprints);
        }
        final HashMap<String, TableInfo.Column> _columnsBookmarks = new HashMap<String, TableInfo.Column>(7);
        // Positions 1, 2 and 3 mirror PRIMARY KEY(`accountId`, `bookId`, `pageIndex`). Chapter,
        // section and chapterName use 0 and may be null.
        _columnsBookmarks.put("accountId", new TableInfo.Column("accountId", "TEXT", true, 1, null, 1));
        _columnsBookmarks.put("bookId", new TableInfo.Column("bookId", "TEXT", true, 2, null, 1));
        _columnsBookmarks.put("pageIndex", new TableInfo.Column("pageIndex", "TEXT", true, 3, null, 1));
        _columnsBookmarks.put("chapter", new TableInfo.Column("chapter", "INTEGER", false, 0, null, 1));
        _columnsBookmarks.put("section", new TableInfo.Column("section", "INTEGER", false, 0, null, 1));
        _columnsBookmarks.put("chapterName", new TableInfo.Column("chapterName", "TEXT", false, 0, null, 1));
        _columnsBookmarks.put("lastUpdate", new TableInfo.Column("lastUpdate", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysBookmarks = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesBookmarks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBookmarks = new TableInfo("Bookmarks", _columnsBookmarks, _foreignKeysBookmarks, _indicesBookmarks);
        final TableInfo _existingBookmarks = TableInfo.read(db, "Bookmarks");
        if (!_infoBookmarks.equals(_existingBookmarks)) {
          return new RoomOpenDelegate.ValidationResult(false, "Bookmarks(tw.zallevia.voler.database.bookmarks.Bookmarks).\n"
                  + " Expected:\n" + _infoBookmarks + "\n"
                  + " Found:\n" + _existingBookmarks);
        }
        final HashMap<String, TableInfo.Column> _columnsActivityLogs = new HashMap<String, TableInfo.Column>(6);
        // The five key columns are numbered 1 through 5 in the same order as the PRIMARY KEY
        // clause, and payload uses 0.
        _columnsActivityLogs.put("accountId", new TableInfo.Column("accountId", "TEXT", true, 1, null, 1));
        _columnsActivityLogs.put("bookId", new TableInfo.Column("bookId", "TEXT", true, 2, null, 1));
        _columnsActivityLogs.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 3, null, 1));
        _columnsActivityLogs.put("type", new TableInfo.Column("type", "INTEGER", true, 4, null, 1));
        _columnsActivityLogs.put("key", new TableInfo.Column("key", "TEXT", true, 5, null, 1));
        _columnsActivityLogs.put("payload", new TableInfo.Column("payload", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysActivityLogs = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesActivityLogs = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoActivityLogs = new TableInfo("ActivityLogs", _columnsActivityLogs, _foreignKeysActivityLogs, _indicesActivityLogs);
        final TableInfo _existingActivityLogs = TableInfo.read(db, "ActivityLogs");
        if (!_infoActivityLogs.equals(_existingActivityLogs)) {
          return new RoomOpenDelegate.ValidationResult(false, "ActivityLogs(tw.zallevia.voler.database.activityLogs.ActivityLogs).\n"
                  + " Expected:\n" + _infoActivityLogs + "\n"
                  + " Found:\n" + _existingActivityLogs);
        }
        final HashMap<String, TableInfo.Column> _columnsOpenBookPendingEvents = new HashMap<String, TableInfo.Column>(12);
        // id is the single key column at position 1. The other eleven columns use 0, and the four
        // nullable ones (rentalSeqNo, lastStatus, lastError and progress-like fields) pass false
        // for NOT NULL.
        _columnsOpenBookPendingEvents.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsOpenBookPendingEvents.put("accountId", new TableInfo.Column("accountId", "TEXT", true, 0, null, 1));
        _columnsOpenBookPendingEvents.put("siteId", new TableInfo.Column("siteId", "TEXT", true, 0, null, 1));
        _columnsOpenBookPendingEvents.put("siteAccountId", new TableInfo.Column("siteAccountId", "TEXT", true, 0, null, 1));
        _columnsOpenBookPendingEvents.put("bookId", new TableInfo.Column("bookId", "TEXT", true, 0, null, 1));
        _columnsOpenBookPendingEvents.put("rentalSeqNo", new TableInfo.Column("rentalSeqNo", "INTEGER", false, 0, null, 1));
        _columnsOpenBookPendingEvents.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1));
        _columnsOpenBookPendingEvents.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1));
        _columnsOpenBookPendingEvents.put("attemptCount", new TableInfo.Column("attemptCount", "INTEGER", true, 0, null, 1));
        _columnsOpenBookPendingEvents.put("nextRetryAt", new TableInfo.Column("nextRetryAt", "INTEGER", true, 0, null, 1));
        _columnsOpenBookPendingEvents.put("lastStatus", new TableInfo.Column("lastStatus", "INTEGER", false, 0, null, 1));
        _columnsOpenBookPendingEvents.put("lastError", new TableInfo.Column("lastError", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysOpenBookPendingEvents = new HashSet(0);
        // Unlike the other tables, this table's expected indexes must exist with the same names,
        // uniqueness, columns and ASC order. Otherwise validation fails.
        final HashSet<TableInfo.Index> _indicesOpenBookPendingEvents = new HashSet<TableInfo.Index>(3);
        _indicesOpenBookPendingEvents.add(new TableInfo.Index("index_OpenBookPendingEvents_accountId_siteId_bookId", true, Arrays.asList("accountId", "siteId", "bookId"), Arrays.asList("ASC", "ASC", "ASC")));
        _indicesOpenBookPendingEvents.add(new TableInfo.Index("index_OpenBookPendingEvents_nextRetryAt", false, Arrays.asList("nextRetryAt"), Arrays.asList("ASC")));
        _indicesOpenBookPendingEvents.add(new TableInfo.Index("index_OpenBookPendingEvents_createdAt", false, Arrays.asList("createdAt"), Arrays.asList("ASC")));
        final TableInfo _infoOpenBookPendingEvents = new TableInfo("OpenBookPendingEvents", _columnsOpenBookPendingEvents, _foreignKeysOpenBookPendingEvents, _indicesOpenBookPendingEvents);
        final TableInfo _existingOpenBookPendingEvents = TableInfo.read(db, "OpenBookPendingEvents");
        if (!_infoOpenBookPendingEvents.equals(_existingOpenBookPendingEvents)) {
          return new RoomOpenDelegate.ValidationResult(false, "OpenBookPendingEvents(tw.zallevia.voler.database.openbook.OpenBookPendingEvent).\n"
                  + " Expected:\n" + _infoOpenBookPendingEvents + "\n"
                  + " Found:\n" + _existingOpenBookPendingEvents);
        }
        // A success result is reached only after all five tables have matched.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because no FTS shadow tables or views are declared. The tracker
    // therefore maps each observed name straight to its own table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only the tables named here raise change notifications, so a new table must also be added to
    // this list and to clearAllTables.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Bookshelf", "Footprints", "Bookmarks", "ActivityLogs", "OpenBookPendingEvents");
  }

  @Override
  public void clearAllTables() {
    // false tells the clear routine no foreign keys are involved, which matches the empty
    // foreign-key sets in validation. It deletes rows from the listed tables but keeps their
    // definitions.
    performClear(false, "Bookshelf", "Footprints", "Bookmarks", "ActivityLogs", "OpenBookPendingEvents");
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO interface is keyed to the converter classes its implementation declares. Four
    // entries are registered, one per DAO getter below.
    _typeConvertersMap.put(BookshelfDao.class, BookshelfDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FootprintsDao.class, FootprintsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BookmarksDao.class, BookmarksDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OpenBookPendingEventDao.class, OpenBookPendingEventDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are needed, so an empty set is returned.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No automatic migrations are contributed here. Any upgrade between schema versions has to
    // come from migrations supplied elsewhere.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public BookshelfDao bookshelfDao() {
    // Fast path: once a DAO is created, later calls return it without taking the lock.
    if (_bookshelfDao != null) {
      return _bookshelfDao;
    } else {
      // Locking on the database instance makes two racing first calls agree on one object. The
      // same monitor guards all four DAO getters.
      synchronized(this) {
        // The second null check is needed because another thread may have created the DAO while
        // this one waited for the lock. Without it, two instances could be built and one
        // overwritten.
        if(_bookshelfDao == null) {
          _bookshelfDao = new BookshelfDao_Impl(this);
        }
        return _bookshelfDao;
      }
    }
  }

  @Override
  public FootprintsDao footprintsDao() {
    // Same double-checked pattern as bookshelfDao, so at most one FootprintsDao_Impl exists per
    // database object.
    if (_footprintsDao != null) {
      return _footprintsDao;
    } else {
      synchronized(this) {
        if(_footprintsDao == null) {
          _footprintsDao = new FootprintsDao_Impl(this);
        }
        return _footprintsDao;
      }
    }
  }

  @Override
  public BookmarksDao bookmarksDao() {
    // Same lazy, once-only creation for the bookmarks DAO, sharing the lock on this instance.
    if (_bookmarksDao != null) {
      return _bookmarksDao;
    } else {
      synchronized(this) {
        if(_bookmarksDao == null) {
          _bookmarksDao = new BookmarksDao_Impl(this);
        }
        return _bookmarksDao;
      }
    }
  }

  @Override
  public OpenBookPendingEventDao openBookPendingEventDao() {
    // Same lazy, once-only creation for the pending-event DAO. It is built against this database
    // so its queries run on these tables.
    if (_openBookPendingEventDao != null) {
      return _openBookPendingEventDao;
    } else {
      synchronized(this) {
        if(_openBookPendingEventDao == null) {
          _openBookPendingEventDao = new OpenBookPendingEventDao_Impl(this);
        }
        return _openBookPendingEventDao;
      }
    }
  }
}
