package tw.zallevia.voler.database;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;

import app.util4.AppUtilsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import migration.AutoMigrationSpec;

import schema.BringIntoViewOwner;
import schema.LiveDataFactory;
import schema.TableInfo;

import sqlhelper.SqlHelper;

import sqlite.AppUtils;

import tw.zallevia.voler.database.bookmarks.BookmarksDao;
import tw.zallevia.voler.database.bookmarks.BookmarksDao_Impl;
import tw.zallevia.voler.database.bookshelf.BookshelfDao;
import tw.zallevia.voler.database.bookshelf.BookshelfDao_Impl;
import tw.zallevia.voler.database.footprints.FootprintsDao;
import tw.zallevia.voler.database.footprints.FootprintsDao_Impl;
import tw.zallevia.voler.database.openbook.OpenBookPendingEventDao;
import tw.zallevia.voler.database.openbook.OpenBookPendingEventDao_Impl;

/**
 * The four DAO fields are volatile so that the unlocked null checks in the accessors below see a
 * fully constructed instance once another thread has published it.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MainDatabase_Impl extends MainDatabase {
  private volatile BookshelfDao _bookshelfDao;

  private volatile FootprintsDao _footprintsDao;

  private volatile BookmarksDao _bookmarksDao;

  private volatile OpenBookPendingEventDao _openBookPendingEventDao;

  @Override
  public RoomOpenDelegate createOpenDelegate() {
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(5, "1578897577aebb9af1d47adffc87f9f2", "ade4648e3a9eca922346f1d4e3b37251") {
      @Override
      public void createAllTables(final AppUtils db) {
        // IF NOT EXISTS makes each statement harmless to run again on a file that already has the
        // table. Bookshelf is keyed on seqNo alone, so the same siteId and bookId can appear in
        // several rows.
        SqlHelper.executeSql("CREATE TABLE IF NOT EXISTS `Bookshelf` (`seqNo` INTEGER NOT NULL, `siteId` TEXT NOT NULL, `bookId` TEXT NOT NULL, `effectiveTimestamp` INTEGER NOT NULL, `expiryTimestamp` INTEGER NOT NULL, `creationTimestamp` INTEGER NOT NULL, `coverImage` BLOB, `title` TEXT NOT NULL, `articleAuthor` TEXT, `pictureAuthor` TEXT, `translator` TEXT, `isOpenedBook` INTEGER NOT NULL, `transType` TEXT NOT NULL, `key` TEXT, `syncTimestamp` INTEGER NOT NULL, PRIMARY KEY(`seqNo`))", db);
        SqlHelper.executeSql("CREATE TABLE IF NOT EXISTS `Footprints` (`accountId` TEXT NOT NULL, `bookId` TEXT NOT NULL, `pageIndex` TEXT NOT NULL, `progress` REAL, `readMinutes` INTEGER NOT NULL, `lastUpdate` INTEGER NOT NULL, PRIMARY KEY(`accountId`, `bookId`))", db);
        SqlHelper.executeSql("CREATE TABLE IF NOT EXISTS `Bookmarks` (`accountId` TEXT NOT NULL, `bookId` TEXT NOT NULL, `pageIndex` TEXT NOT NULL, `chapter` INTEGER, `section` INTEGER, `chapterName` TEXT, `lastUpdate` INTEGER NOT NULL, PRIMARY KEY(`accountId`, `bookId`, `pageIndex`))", db);
        // Every column except payload is part of the key, so two log rows differ only if one of
        // accountId, bookId, timestamp, type or key differs.
        SqlHelper.executeSql("CREATE TABLE IF NOT EXISTS `ActivityLogs` (`accountId` TEXT NOT NULL, `bookId` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `type` INTEGER NOT NULL, `key` TEXT NOT NULL, `payload` TEXT, PRIMARY KEY(`accountId`, `bookId`, `timestamp`, `type`, `key`))", db);
        // AUTOINCREMENT makes SQLite never hand out an id that a deleted row once had, so ids only
        // grow.
        SqlHelper.executeSql("CREATE TABLE IF NOT EXISTS `OpenBookPendingEvents` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `accountId` TEXT NOT NULL, `siteId` TEXT NOT NULL, `siteAccountId` TEXT NOT NULL, `bookId` TEXT NOT NULL, `rentalSeqNo` INTEGER, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `attemptCount` INTEGER NOT NULL, `nextRetryAt` INTEGER NOT NULL, `lastStatus` INTEGER, `lastError` TEXT)", db);
        // This allows at most one pending event per accountId, siteId and bookId; siteAccountId is
        // not part of the key. Index statements must run after the table exists.
        SqlHelper.executeSql("CREATE UNIQUE INDEX IF NOT EXISTS `index_OpenBookPendingEvents_accountId_siteId_bookId` ON `OpenBookPendingEvents` (`accountId`, `siteId`, `bookId`)", db);
        SqlHelper.executeSql("CREATE INDEX IF NOT EXISTS `index_OpenBookPendingEvents_nextRetryAt` ON `OpenBookPendingEvents` (`nextRetryAt`)", db);
        SqlHelper.executeSql("CREATE INDEX IF NOT EXISTS `index_OpenBookPendingEvents_createdAt` ON `OpenBookPendingEvents` (`createdAt`)", db);
        // room_master_table holds a single row with id 42; INSERT OR REPLACE overwrites that row
        // instead of adding a second one.
        SqlHelper.executeSql("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)", db);
        SqlHelper.executeSql("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1578897577aebb9af1d47adffc87f9f2')", db);
      }

      @Override
      public void dropAllTables(final AppUtils db) {
        // room_master_table is not dropped here. The indices go with OpenBookPendingEvents,
        // because SQLite drops a table's indices along with the table.
        SqlHelper.executeSql("DROP TABLE IF EXISTS `Bookshelf`", db);
        SqlHelper.executeSql("DROP TABLE IF EXISTS `Footprints`", db);
        SqlHelper.executeSql("DROP TABLE IF EXISTS `Bookmarks`", db);
        SqlHelper.executeSql("DROP TABLE IF EXISTS `ActivityLogs`", db);
        SqlHelper.executeSql("DROP TABLE IF EXISTS `OpenBookPendingEvents`", db);
      }

      @Override
      public void onCreate(final AppUtils db) {
      }

      @Override
      public void onOpen(final AppUtils db) {
        // Runs on every open, so the invalidation tracker is bound to the current connection
        // before any query goes through it.
        internalInitInvalidationTracker(db);
      }

      @Override
      public void onPreMigrate(final AppUtils db) {
        // Remove FTS triggers before the schema is migrated
        AppUtilsKt.dropFtsTriggers(db);
      }

      @Override
      public void onPostMigrate(final AppUtils db) {
      }

      @Override
      public RoomOpenDelegate.ValidationResult onValidateSchema(final AppUtils db) {
        // This map must mirror the CREATE statement for the table. The first argument matches NOT
        // NULL. The second gives the column's place in the primary key and is 0 outside it: seqNo
        // is 1, and in Bookmarks accountId, bookId and pageIndex are 1, 2 and 3.
        final HashMap<String, BringIntoViewOwner> _columnsBookshelf = new HashMap<String, BringIntoViewOwner>(15);
        _columnsBookshelf.put("seqNo", new BringIntoViewOwner(true, 1, 1, "seqNo", "INTEGER", null));
        _columnsBookshelf.put("siteId", new BringIntoViewOwner(true, 0, 1, "siteId", "TEXT", null));
        _columnsBookshelf.put("bookId", new BringIntoViewOwner(true, 0, 1, "bookId", "TEXT", null));
        _columnsBookshelf.put("effectiveTimestamp", new BringIntoViewOwner(true, 0, 1, "effectiveTimestamp", "INTEGER", null));
        _columnsBookshelf.put("expiryTimestamp", new BringIntoViewOwner(true, 0, 1, "expiryTimestamp", "INTEGER", null));
        _columnsBookshelf.put("creationTimestamp", new BringIntoViewOwner(true, 0, 1, "creationTimestamp", "INTEGER", null));
        _columnsBookshelf.put("coverImage", new BringIntoViewOwner(false, 0, 1, "coverImage", "BLOB", null));
        _columnsBookshelf.put("title", new BringIntoViewOwner(true, 0, 1, "title", "TEXT", null));
        _columnsBookshelf.put("articleAuthor", new BringIntoViewOwner(false, 0, 1, "articleAuthor", "TEXT", null));
        _columnsBookshelf.put("pictureAuthor", new BringIntoViewOwner(false, 0, 1, "pictureAuthor", "TEXT", null));
        _columnsBookshelf.put("translator", new BringIntoViewOwner(false, 0, 1, "translator", "TEXT", null));
        _columnsBookshelf.put("isOpenedBook", new BringIntoViewOwner(true, 0, 1, "isOpenedBook", "INTEGER", null));
        _columnsBookshelf.put("transType", new BringIntoViewOwner(true, 0, 1, "transType", "TEXT", null));
        _columnsBookshelf.put("key", new BringIntoViewOwner(false, 0, 1, "key", "TEXT", null));
        _columnsBookshelf.put("syncTimestamp", new BringIntoViewOwner(true, 0, 1, "syncTimestamp", "INTEGER", null));
        final HashSet _foreignKeysBookshelf = new HashSet(0);
        final HashSet<LiveDataFactory> _indicesBookshelf = new HashSet<LiveDataFactory>(0);
        final TableInfo _infoBookshelf = new TableInfo("Bookshelf", _columnsBookshelf, _foreignKeysBookshelf, _indicesBookshelf);
        // The table is read back from the open file and compared. The first mismatch returns a
        // failure, and tables after it are not checked.
        final TableInfo _existingBookshelf = TableInfo.read("Bookshelf", db);
        // Editing a CREATE statement without editing its map here, or the reverse, makes every
        // open fail this check.
        if (!_infoBookshelf.equals(_existingBookshelf)) {
          return new RoomOpenDelegate.ValidationResult(false, "Bookshelf(tw.zallevia.voler.database.bookshelf.Bookshelf).\n"
                  + " Expected:\n" + _infoBookshelf + "\n"
                  + " Found:\n" + _existingBookshelf);
        }
        final HashMap<String, BringIntoViewOwner> _columnsFootprints = new HashMap<String, BringIntoViewOwner>(6);
        _columnsFootprints.put("accountId", new BringIntoViewOwner(true, 1, 1, "accountId", "TEXT", null));
        _columnsFootprints.put("bookId", new BringIntoViewOwner(true, 2, 1, "bookId", "TEXT", null));
        _columnsFootprints.put("pageIndex", new BringIntoViewOwner(true, 0, 1, "pageIndex", "TEXT", null));
        _columnsFootprints.put("progress", new BringIntoViewOwner(false, 0, 1, "progress", "REAL", null));
        _columnsFootprints.put("readMinutes", new BringIntoViewOwner(true, 0, 1, "readMinutes", "INTEGER", null));
        _columnsFootprints.put("lastUpdate", new BringIntoViewOwner(true, 0, 1, "lastUpdate", "INTEGER", null));
        final HashSet _foreignKeysFootprints = new HashSet(0);
        final HashSet<LiveDataFactory> _indicesFootprints = new HashSet<LiveDataFactory>(0);
        final TableInfo _infoFootprints = new TableInfo("Footprints", _columnsFootprints, _foreignKeysFootprints, _indicesFootprints);
        final TableInfo _existingFootprints = TableInfo.read("Footprints", db);
        if (!_infoFootprints.equals(_existingFootprints)) {
          return new RoomOpenDelegate.ValidationResult(false, "Footprints(tw.zallevia.voler.database.footprints.Footprints).\n"
                  + " Expected:\n" + _infoFootprints + "\n"
                  + " Found:\n" + _existingFootprints);
        }
        final HashMap<String, BringIntoViewOwner> _columnsBookmarks = new HashMap<String, BringIntoViewOwner>(7);
        _columnsBookmarks.put("accountId", new BringIntoViewOwner(true, 1, 1, "accountId", "TEXT", null));
        _columnsBookmarks.put("bookId", new BringIntoViewOwner(true, 2, 1, "bookId", "TEXT", null));
        _columnsBookmarks.put("pageIndex", new BringIntoViewOwner(true, 3, 1, "pageIndex", "TEXT", null));
        _columnsBookmarks.put("chapter", new BringIntoViewOwner(false, 0, 1, "chapter", "INTEGER", null));
        _columnsBookmarks.put("section", new BringIntoViewOwner(false, 0, 1, "section", "INTEGER", null));
        _columnsBookmarks.put("chapterName", new BringIntoViewOwner(false, 0, 1, "chapterName", "TEXT", null));
        _columnsBookmarks.put("lastUpdate", new BringIntoViewOwner(true, 0, 1, "lastUpdate", "INTEGER", null));
        final HashSet _foreignKeysBookmarks = new HashSet(0);
        final HashSet<LiveDataFactory> _indicesBookmarks = new HashSet<LiveDataFactory>(0);
        final TableInfo _infoBookmarks = new TableInfo("Bookmarks", _columnsBookmarks, _foreignKeysBookmarks, _indicesBookmarks);
        final TableInfo _existingBookmarks = TableInfo.read("Bookmarks", db);
        if (!_infoBookmarks.equals(_existingBookmarks)) {
          return new RoomOpenDelegate.ValidationResult(false, "Bookmarks(tw.zallevia.voler.database.bookmarks.Bookmarks).\n"
                  + " Expected:\n" + _infoBookmarks + "\n"
                  + " Found:\n" + _existingBookmarks);
        }
        final HashMap<String, BringIntoViewOwner> _columnsActivityLogs = new HashMap<String, BringIntoViewOwner>(6);
        _columnsActivityLogs.put("accountId", new BringIntoViewOwner(true, 1, 1, "accountId", "TEXT", null));
        _columnsActivityLogs.put("bookId", new BringIntoViewOwner(true, 2, 1, "bookId", "TEXT", null));
        _columnsActivityLogs.put("timestamp", new BringIntoViewOwner(true, 3, 1, "timestamp", "INTEGER", null));
        _columnsActivityLogs.put("type", new BringIntoViewOwner(true, 4, 1, "type", "INTEGER", null));
        _columnsActivityLogs.put("key", new BringIntoViewOwner(true, 5, 1, "key", "TEXT", null));
        _columnsActivityLogs.put("payload", new BringIntoViewOwner(false, 0, 1, "payload", "TEXT", null));
        final HashSet _foreignKeysActivityLogs = new HashSet(0);
        final HashSet<LiveDataFactory> _indicesActivityLogs = new HashSet<LiveDataFactory>(0);
        final TableInfo _infoActivityLogs = new TableInfo("ActivityLogs", _columnsActivityLogs, _foreignKeysActivityLogs, _indicesActivityLogs);
        final TableInfo _existingActivityLogs = TableInfo.read("ActivityLogs", db);
        if (!_infoActivityLogs.equals(_existingActivityLogs)) {
          return new RoomOpenDelegate.ValidationResult(false, "ActivityLogs(tw.zallevia.voler.database.activityLogs.ActivityLogs).\n"
                  + " Expected:\n" + _infoActivityLogs + "\n"
                  + " Found:\n" + _existingActivityLogs);
        }
        final HashMap<String, BringIntoViewOwner> _columnsOpenBookPendingEvents = new HashMap<String, BringIntoViewOwner>(12);
        // id counts as primary-key column 1 even though the DDL declares it inline with
        // AUTOINCREMENT.
        _columnsOpenBookPendingEvents.put("id", new BringIntoViewOwner(true, 1, 1, "id", "INTEGER", null));
        _columnsOpenBookPendingEvents.put("accountId", new BringIntoViewOwner(true, 0, 1, "accountId", "TEXT", null));
        _columnsOpenBookPendingEvents.put("siteId", new BringIntoViewOwner(true, 0, 1, "siteId", "TEXT", null));
        _columnsOpenBookPendingEvents.put("siteAccountId", new BringIntoViewOwner(true, 0, 1, "siteAccountId", "TEXT", null));
        _columnsOpenBookPendingEvents.put("bookId", new BringIntoViewOwner(true, 0, 1, "bookId", "TEXT", null));
        _columnsOpenBookPendingEvents.put("rentalSeqNo", new BringIntoViewOwner(false, 0, 1, "rentalSeqNo", "INTEGER", null));
        _columnsOpenBookPendingEvents.put("createdAt", new BringIntoViewOwner(true, 0, 1, "createdAt", "INTEGER", null));
        _columnsOpenBookPendingEvents.put("updatedAt", new BringIntoViewOwner(true, 0, 1, "updatedAt", "INTEGER", null));
        _columnsOpenBookPendingEvents.put("attemptCount", new BringIntoViewOwner(true, 0, 1, "attemptCount", "INTEGER", null));
        _columnsOpenBookPendingEvents.put("nextRetryAt", new BringIntoViewOwner(true, 0, 1, "nextRetryAt", "INTEGER", null));
        _columnsOpenBookPendingEvents.put("lastStatus", new BringIntoViewOwner(false, 0, 1, "lastStatus", "INTEGER", null));
        _columnsOpenBookPendingEvents.put("lastError", new BringIntoViewOwner(false, 0, 1, "lastError", "TEXT", null));
        final HashSet _foreignKeysOpenBookPendingEvents = new HashSet(0);
        final HashSet<LiveDataFactory> _indicesOpenBookPendingEvents = new HashSet<LiveDataFactory>(3);
        _indicesOpenBookPendingEvents.add(new LiveDataFactory("index_OpenBookPendingEvents_accountId_siteId_bookId", true, Arrays.asList("accountId", "siteId", "bookId"), Arrays.asList("ASC", "ASC", "ASC")));
        _indicesOpenBookPendingEvents.add(new LiveDataFactory("index_OpenBookPendingEvents_nextRetryAt", false, Arrays.asList("nextRetryAt"), Arrays.asList("ASC")));
        _indicesOpenBookPendingEvents.add(new LiveDataFactory("index_OpenBookPendingEvents_createdAt", false, Arrays.asList("createdAt"), Arrays.asList("ASC")));
        final TableInfo _infoOpenBookPendingEvents = new TableInfo("OpenBookPendingEvents", _columnsOpenBookPendingEvents, _foreignKeysOpenBookPendingEvents, _indicesOpenBookPendingEvents);
        final TableInfo _existingOpenBookPendingEvents = TableInfo.read("OpenBookPendingEvents", db);
        if (!_infoOpenBookPendingEvents.equals(_existingOpenBookPendingEvents)) {
          return new RoomOpenDelegate.ValidationResult(false, "OpenBookPendingEvents(tw.zallevia.voler.database.openbook.OpenBookPendingEvent).\n"
                  + " Expected:\n" + _infoOpenBookPendingEvents + "\n"
                  + " Found:\n" + _existingOpenBookPendingEvents);
        }
        // This is reached only when all five tables match.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps stay empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The tracker watches exactly these five tables; a table left out here never triggers
    // invalidation.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Bookshelf", "Footprints", "Bookmarks", "ActivityLogs", "OpenBookPendingEvents");
  }

  @Override
  public void clearAllTables() {
    // The list must name the same tables as createAllTables and dropAllTables, or a table would
    // survive a clear.
    performClear(false, "Bookshelf", "Footprints", "Bookmarks", "ActivityLogs", "OpenBookPendingEvents");
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Keyed by DAO interface; each value comes from that DAO's own implementation.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(BookshelfDao.class, BookshelfDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FootprintsDao.class, FootprintsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BookmarksDao.class, BookmarksDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OpenBookPendingEventDao.class, OpenBookPendingEventDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<Object>> getRequiredAutoMigrationSpecs() {
    // Empty because no auto-migration specs are declared; getAutoMigrations likewise returns an
    // empty list.
    final HashSet<Class<Object>> _autoMigrationSpecsSet = new HashSet<Class<Object>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<AutoMigrationSpec> getAutoMigrations(
      final Map<Class<Object>, Object> autoMigrationSpecsMap) {
    final List<AutoMigrationSpec> _autoMigrations = new ArrayList<AutoMigrationSpec>();
    return _autoMigrations;
  }

  @Override
  public BookshelfDao bookshelfDao() {
    // Fast path: once the DAO is set, no lock is taken.
    if (_bookshelfDao != null) {
      return _bookshelfDao;
    } else {
      synchronized(this) {
        if(_bookshelfDao == null) {
          _bookshelfDao = new BookshelfDao_Impl(this);
        }
        return _bookshelfDao;
      }
    }
  }

  @Override
  public FootprintsDao footprintsDao() {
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
