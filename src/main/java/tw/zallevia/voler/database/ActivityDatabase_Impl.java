package tw.zallevia.voler.database;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.util4.AppUtilsKt;
import app.util2.PreferencesUtils;

import tw.zallevia.voler.database.reading.ActivityLogsDao;
import tw.zallevia.voler.database.reading.ActivityLogsDao_Impl;
import tw.zallevia.voler.database.reading.ReadingDao;
import tw.zallevia.voler.database.reading.ReadingDao_Impl;

import app.database.BringIntoViewOwner;
import app.database.TableSchema;

import migration.DatabaseMigration;

import sqlite.DatabaseConnection;

/**
 * Room database for the Reading and ActivityLogs tables. Table names, columns and keys must agree
 * across the create SQL, the schema check, the invalidation tracker and clearAllTables.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ActivityDatabase_Impl extends ActivityDatabase {
  // Volatile so a thread that skips the lock in readingDao still sees a fully built DAO.
  private volatile ReadingDao _readingDao;

  private volatile ActivityLogsDao _activityLogsDao;

  @Override
  @NonNull
  public RoomOpenDelegate createOpenDelegate() {
    // The first argument is the schema version. The first hash must equal the one written into
    // room_master_table below.
    final RoomOpenDelegate _openCallback = new RoomOpenDelegate(1, "969a876228b8b76422b3c6422edc025f", "78b7b98acb1d6fbbdce924c9327f045d") {
      @Override
      public void createAllTables(@NonNull final DatabaseConnection db) {
        // The primary key (rentalSeqNo, startTimestamp) allows one row per pair. A second insert
        // with the same pair conflicts.
        PreferencesUtils.execSql("CREATE TABLE IF NOT EXISTS `Reading` (`rentalSeqNo` INTEGER NOT NULL, `startTimestamp` INTEGER NOT NULL, `lastUpdateTimestamp` INTEGER NOT NULL, `countSeconds` INTEGER NOT NULL, PRIMARY KEY(`rentalSeqNo`, `startTimestamp`))", db);
        // All five key columns are part of the primary key, so two logs differing only in payload
        // conflict. payload is the only nullable column.
        PreferencesUtils.execSql("CREATE TABLE IF NOT EXISTS `ActivityLogs` (`accountId` TEXT NOT NULL, `bookId` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `type` INTEGER NOT NULL, `key` TEXT NOT NULL, `payload` TEXT, PRIMARY KEY(`accountId`, `bookId`, `timestamp`, `type`, `key`))", db);
        PreferencesUtils.execSql("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)", db);
        // INSERT OR REPLACE keeps a single row under the same id when tables are created again,
        // rather than failing or adding a duplicate.
        PreferencesUtils.execSql("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '969a876228b8b76422b3c6422edc025f')", db);
      }

      @Override
      public void dropAllTables(@NonNull final DatabaseConnection db) {
        // IF EXISTS lets this run when a table was never created. room_master_table is not dropped
        // here.
        PreferencesUtils.execSql("DROP TABLE IF EXISTS `Reading`", db);
        PreferencesUtils.execSql("DROP TABLE IF EXISTS `ActivityLogs`", db);
      }

      @Override
      public void onCreate(@NonNull final DatabaseConnection db) {
      }

      @Override
      public void onOpen(@NonNull final DatabaseConnection db) {
        // Runs on every open, not only on creation, so change observers follow these tables.
        internalInitInvalidationTracker(db);
      }

      @Override
      public void onPreMigrate(@NonNull final DatabaseConnection db) {
        // Runs before any migration step.
        AppUtilsKt.dropFtsTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final DatabaseConnection db) {
      }

      // Compares each table as found on disk with the expected shape. Column entries here must
      // match the CREATE statements above, or validation fails.
      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final DatabaseConnection db) {
        final HashMap<String, BringIntoViewOwner> _columnsReading = new HashMap<String, BringIntoViewOwner>(4);
        // Across these entries, the first argument follows NOT NULL and the second the column's
        // position in the primary key, with 0 for columns outside it. For example, startTimestamp
        // is 2.
        _columnsReading.put("rentalSeqNo", new BringIntoViewOwner(true, 1, 1, "rentalSeqNo", "INTEGER", null));
        _columnsReading.put("startTimestamp", new BringIntoViewOwner(true, 2, 1, "startTimestamp", "INTEGER", null));
        _columnsReading.put("lastUpdateTimestamp", new BringIntoViewOwner(true, 0, 1, "lastUpdateTimestamp", "INTEGER", null));
        _columnsReading.put("countSeconds", new BringIntoViewOwner(true, 0, 1, "countSeconds", "INTEGER", null));
        final HashSet _foreignKeysReading = new HashSet(0);
        final HashSet _indicesReading = new HashSet(0);
        final TableSchema _infoReading = new TableSchema("Reading", _columnsReading, _foreignKeysReading, _indicesReading);
        final TableSchema _existingReading = TableSchema.read("Reading", db);
        // Returns on the first mismatch, so ActivityLogs is not checked while Reading differs.
        if (!_infoReading.equals(_existingReading)) {
          return new RoomOpenDelegate.ValidationResult(false, "Reading(tw.zallevia.voler.database.reading.Reading).\n"
                  + " Expected:\n" + _infoReading + "\n"
                  + " Found:\n" + _existingReading);
        }
        final HashMap<String, BringIntoViewOwner> _columnsActivityLogs = new HashMap<String, BringIntoViewOwner>(6);
        _columnsActivityLogs.put("accountId", new BringIntoViewOwner(true, 1, 1, "accountId", "TEXT", null));
        _columnsActivityLogs.put("bookId", new BringIntoViewOwner(true, 2, 1, "bookId", "TEXT", null));
        _columnsActivityLogs.put("timestamp", new BringIntoViewOwner(true, 3, 1, "timestamp", "INTEGER", null));
        _columnsActivityLogs.put("type", new BringIntoViewOwner(true, 4, 1, "type", "INTEGER", null));
        _columnsActivityLogs.put("key", new BringIntoViewOwner(true, 5, 1, "key", "TEXT", null));
        // false here mirrors payload being the only column without NOT NULL.
        _columnsActivityLogs.put("payload", new BringIntoViewOwner(false, 0, 1, "payload", "TEXT", null));
        final HashSet _foreignKeysActivityLogs = new HashSet(0);
        final HashSet _indicesActivityLogs = new HashSet(0);
        final TableSchema _infoActivityLogs = new TableSchema("ActivityLogs", _columnsActivityLogs, _foreignKeysActivityLogs, _indicesActivityLogs);
        final TableSchema _existingActivityLogs = TableSchema.read("ActivityLogs", db);
        if (!_infoActivityLogs.equals(_existingActivityLogs)) {
          return new RoomOpenDelegate.ValidationResult(false, "ActivityLogs(tw.zallevia.voler.database.activityLogs.ActivityLogs).\n"
                  + " Expected:\n" + _infoActivityLogs + "\n"
                  + " Found:\n" + _existingActivityLogs);
        }
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openCallback;
  }

  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so only the two table names are tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Reading","ActivityLogs");
  }

  @Override
  public void clearAllTables() {
    // Must name every table that createAllTables makes.
    performClear(false, "Reading", "ActivityLogs");
  }

  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ReadingDao.class, ReadingDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ActivityLogsDao.class, ActivityLogsDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<Object>> getRequiredAutoMigrationSpecs() {
    // No auto-migrations are declared, so this set and the list below stay empty.
    final HashSet<Class<Object>> _autoMigrationSpecsSet = new HashSet<Class<Object>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<DatabaseMigration> getAutoMigrations(
      @NonNull final Map<Class<Object>, Object> autoMigrationSpecs) {
    final List<DatabaseMigration> _autoMigrations = new ArrayList<DatabaseMigration>();
    return _autoMigrations;
  }

  // Double-checked locking builds at most one ReadingDao per database instance.
  @Override
  public ReadingDao readingDao() {
    if (_readingDao != null) {
      return _readingDao;
    } else {
      // Both DAO getters lock on this database, so their first calls serialize with each other.
      synchronized(this) {
        if(_readingDao == null) {
          _readingDao = new ReadingDao_Impl(this);
        }
        return _readingDao;
      }
    }
  }

  @Override
  public ActivityLogsDao activityLogsDao() {
    if (_activityLogsDao != null) {
      return _activityLogsDao;
    } else {
      synchronized(this) {
        if(_activityLogsDao == null) {
          _activityLogsDao = new ActivityLogsDao_Impl(this);
        }
        return _activityLogsDao;
      }
    }
  }
}
