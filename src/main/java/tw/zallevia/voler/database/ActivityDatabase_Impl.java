/*
 * Wires ActivityDatabase to Room for two tables, Reading and ActivityLogs. It creates and drops
 * those tables, checks on open that the stored schema matches the expected columns and keys,
 * registers both tables for change tracking, and builds each DAO once on demand. Room calls
 * createOpenDelegate when the database is opened. The delegate then either creates the tables on a
 * new file or validates them on an existing one, and onOpen starts change tracking. Both DAO
 * getters lock on this database instance.
 */
package tw.zallevia.voler.database;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;


import tw.zallevia.voler.database.reading.ActivityLogsDao;
import tw.zallevia.voler.database.reading.ActivityLogsDao_Impl;
import tw.zallevia.voler.database.reading.ReadingDao;
import tw.zallevia.voler.database.reading.ReadingDao_Impl;




@SuppressWarnings({"unchecked", "deprecation"})
public final class ActivityDatabase_Impl extends ActivityDatabase {
  // Cache for readingDao, filled on the first call. It is volatile so the unlocked null check in
  // the getter sees an instance that another thread has fully constructed.
  private volatile ReadingDao _readingDao;

  // Lazily filled volatile cache for activityLogsDao, guarded the same way as _readingDao.
  private volatile ActivityLogsDao _activityLogsDao;

  @Override
  @NonNull
  public RoomOpenDelegate createOpenDelegate() {
    // Schema version 1. The first hash is the same string that createAllTables writes into
    // room_master_table, so on open Room can compare the identity recorded in the file with this
    // schema.
    final RoomOpenDelegate _openCallback = new RoomOpenDelegate(1, "969a876228b8b76422b3c6422edc025f", "7846f1795de1c7e8275437a28077be1d") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection db) {
        // The composite key (rentalSeqNo, startTimestamp) allows one row per start time per
        // rental, so inserting the same pair twice is a key conflict.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `Reading` (`rentalSeqNo` INTEGER NOT NULL, `startTimestamp` INTEGER NOT NULL, `lastUpdateTimestamp` INTEGER NOT NULL, `countSeconds` INTEGER NOT NULL, PRIMARY KEY(`rentalSeqNo`, `startTimestamp`))");
        // The five-column primary key spans every column except payload, which is the only
        // nullable field.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `ActivityLogs` (`accountId` TEXT NOT NULL, `bookId` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `type` INTEGER NOT NULL, `key` TEXT NOT NULL, `payload` TEXT, PRIMARY KEY(`accountId`, `bookId`, `timestamp`, `type`, `key`))");
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // A fixed row id of 42 holds the identity hash, and INSERT OR REPLACE keeps a single row
        // if this runs again.
        SQLite.execSQL(db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '969a876228b8b76422b3c6422edc025f')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection db) {
        // Only the entity tables are dropped; room_master_table stays in place.
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `Reading`");
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `ActivityLogs`");
      }

      @Override
      public void onCreate(@NonNull final SQLiteConnection db) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection db) {
        // Runs on every open so that later writes to Reading or ActivityLogs are seen by the
        // invalidation tracker.
        internalInitInvalidationTracker(db);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection db) {
        // Clears full-text sync triggers before a migration; neither table declared here is a
        // full-text table.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection db) {
      }

      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection db) {
        // Each Column gives name, affinity, not-null flag and primary-key position. Position 0
        // means the column is not in the key, and 1 and 2 give the order in PRIMARY
        // KEY(rentalSeqNo, startTimestamp).
        final HashMap<String, TableInfo.Column> _columnsReading = new HashMap<String, TableInfo.Column>(4);
        _columnsReading.put("rentalSeqNo", new TableInfo.Column("rentalSeqNo", "INTEGER", true, 1, null, 1));
        _columnsReading.put("startTimestamp", new TableInfo.Column("startTimestamp", "INTEGER", true, 2, null, 1));
        _columnsReading.put("lastUpdateTimestamp", new TableInfo.Column("lastUpdateTimestamp", "INTEGER", true, 0, null, 1));
        _columnsReading.put("countSeconds", new TableInfo.Column("countSeconds", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysReading = new HashSet(0);
        final HashSet _indicesReading = new HashSet(0);
        final TableInfo _infoReading = new TableInfo("Reading", _columnsReading, _foreignKeysReading, _indicesReading);
        // Reads the live table description from the file. Any difference in columns, types,
        // nullability, key order, foreign keys or indices makes the equality check fail.
        final TableInfo _existingReading = TableInfo.read(db, "Reading");
        if (!_infoReading.equals(_existingReading)) {
          // A failed result carries both the expected and the found shape. The method returns at
          // the first mismatch, so ActivityLogs is not checked when Reading already differs.
          return new RoomOpenDelegate.ValidationResult(false, "Reading(tw.zallevia.voler.database.reading.Reading).\n"
                  + " Expected:\n" + _infoReading + "\n"
                  + " Found:\n" + _existingReading);
        }
        final HashMap<String, TableInfo.Column> _columnsActivityLogs = new HashMap<String, TableInfo.Column>(6);
        _columnsActivityLogs.put("accountId", new TableInfo.Column("accountId", "TEXT", true, 1, null, 1));
        _columnsActivityLogs.put("bookId", new TableInfo.Column("bookId", "TEXT", true, 2, null, 1));
        _columnsActivityLogs.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 3, null, 1));
        _columnsActivityLogs.put("type", new TableInfo.Column("type", "INTEGER", true, 4, null, 1));
        _columnsActivityLogs.put("key", new TableInfo.Column("key", "TEXT", true, 5, null, 1));
        // payload is the only column with not-null set to false, matching the nullable TEXT in the
        // CREATE statement. A file where payload is NOT NULL fails validation.
        _columnsActivityLogs.put("payload", new TableInfo.Column("payload", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysActivityLogs = new HashSet(0);
        final HashSet _indicesActivityLogs = new HashSet(0);
        final TableInfo _infoActivityLogs = new TableInfo("ActivityLogs", _columnsActivityLogs, _foreignKeysActivityLogs, _indicesActivityLogs);
        final TableInfo _existingActivityLogs = TableInfo.read(db, "ActivityLogs");
        if (!_infoActivityLogs.equals(_existingActivityLogs)) {
          return new RoomOpenDelegate.ValidationResult(false, "ActivityLogs(tw.zallevia.voler.database.activityLogs.ActivityLogs).\n"
                  + " Expected:\n" + _infoActivityLogs + "\n"
                  + " Found:\n" + _existingActivityLogs);
        }
        // Reached only when both tables match exactly.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openCallback;
  }

  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so the tracker watches only the two named tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Reading","ActivityLogs");
  }

  @Override
  public void clearAllTables() {
    // The false flag declares that there are no foreign keys, which agrees with the empty
    // foreign-key sets in onValidateSchema.
    performClear(false, "Reading", "ActivityLogs");
  }

  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO interface is mapped to the converter classes its implementation reports needing.
    _typeConvertersMap.put(ReadingDao.class, ReadingDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ActivityLogsDao.class, ActivityLogsDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty, because this schema declares no auto-migration specs.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto migrations are supplied from this class.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public ReadingDao readingDao() {
    // Fast path that skips locking once the DAO exists. The second null check inside the lock
    // stops two threads that both saw null from building two instances.
    if (_readingDao != null) {
      return _readingDao;
    } else {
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
    // Same double-checked creation as readingDao, using the same lock on this database.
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
