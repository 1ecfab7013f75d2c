/*
 * Wires ChateauxDatabase to Room for three tables: Chateaux, Binding and Categories. On a new
 * file, createAllTables builds the tables and records the identity hash. On an existing file,
 * onValidateSchema compares each table with its expected shape and stops at the first mismatch.
 * onOpen then starts the invalidation tracker. Each of the three DAO getters creates its instance
 * once, with double-checked locking on this database, and the cached instances are shared by all
 * callers.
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


import tw.zallevia.voler.database.binding.BindingDao;
import tw.zallevia.voler.database.binding.BindingDao_Impl;
import tw.zallevia.voler.database.categories.CategoriesDao;
import tw.zallevia.voler.database.categories.CategoriesDao_Impl;
import tw.zallevia.voler.database.chateaux.ChateauxDao;
import tw.zallevia.voler.database.chateaux.ChateauxDao_Impl;




@SuppressWarnings({"unchecked", "deprecation"})
public final class ChateauxDatabase_Impl extends ChateauxDatabase {
  // Cache for chateauxDao. It is volatile so the lock-free read in the getter never sees a partly
  // built DAO.
  private volatile ChateauxDao _chateauxDao;

  // Lazily filled volatile cache for bindingDao.
  private volatile BindingDao _bindingDao;

  // Lazily filled volatile cache for categoriesDao.
  private volatile CategoriesDao _categoriesDao;

  @Override
  @NonNull
  public RoomOpenDelegate createOpenDelegate() {
    // Schema version 2 and its identity hash. This is the same string that createAllTables stores
    // in room_master_table, so a file recording a different hash does not match this schema.
    final RoomOpenDelegate _openCallback = new RoomOpenDelegate(2, "b51a7e9a02876f5c895b3938457ba124", "1269dff455c4c0eaa099633c9be8a51b") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection db) {
        // id is the only key column. order is backquoted because it is an SQL keyword, and every
        // column here is NOT NULL.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `Chateaux` (`id` TEXT NOT NULL, `release` INTEGER NOT NULL, `order` INTEGER NOT NULL, `name` TEXT NOT NULL, `region` TEXT NOT NULL, `profile` TEXT NOT NULL, `syncTimestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Keyed by (accountId, siteId), so an account has at most one row per site. sitePassword,
        // token, expiration, loginAccountId and boundAt may be null, and every other column is
        // required.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `Binding` (`accountId` TEXT NOT NULL, `siteId` TEXT NOT NULL, `siteName` TEXT NOT NULL, `siteAccountId` TEXT NOT NULL, `sitePassword` TEXT, `token` TEXT, `expiration` INTEGER, `order` INTEGER NOT NULL, `syncTimestamp` INTEGER NOT NULL, `loginAccountId` TEXT, `boundAt` INTEGER, PRIMARY KEY(`accountId`, `siteId`))");
        // One row per siteId, and book and magazine are required text.
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `Categories` (`siteId` TEXT NOT NULL, `book` TEXT NOT NULL, `magazine` TEXT NOT NULL, `syncTimestamp` INTEGER NOT NULL, PRIMARY KEY(`siteId`))");
        SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 holds the identity hash. INSERT OR REPLACE keeps exactly one such row when
        // this runs again.
        SQLite.execSQL(db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b51a7e9a02876f5c895b3938457ba124')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection db) {
        // Drops the three entity tables and leaves room_master_table in place.
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `Chateaux`");
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `Binding`");
        SQLite.execSQL(db, "DROP TABLE IF EXISTS `Categories`");
      }

      @Override
      public void onCreate(@NonNull final SQLiteConnection db) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection db) {
        // Runs on every open so that writes to any of the three tables reach the invalidation
        // tracker.
        internalInitInvalidationTracker(db);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection db) {
        // Clears full-text sync triggers before a migration; none of these tables is a full-text
        // table.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection db) {
      }

      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection db) {
        final HashMap<String, TableInfo.Column> _columnsChateaux = new HashMap<String, TableInfo.Column>(7);
        // id has primary-key position 1, and every other Chateaux column has position 0 because it
        // is outside the key.
        _columnsChateaux.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsChateaux.put("release", new TableInfo.Column("release", "INTEGER", true, 0, null, 1));
        _columnsChateaux.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
        _columnsChateaux.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsChateaux.put("region", new TableInfo.Column("region", "TEXT", true, 0, null, 1));
        _columnsChateaux.put("profile", new TableInfo.Column("profile", "TEXT", true, 0, null, 1));
        _columnsChateaux.put("syncTimestamp", new TableInfo.Column("syncTimestamp", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysChateaux = new HashSet(0);
        final HashSet _indicesChateaux = new HashSet(0);
        final TableInfo _infoChateaux = new TableInfo("Chateaux", _columnsChateaux, _foreignKeysChateaux, _indicesChateaux);
        // Reads the current Chateaux description from the file for an exact comparison of columns,
        // nullability, key positions, foreign keys and indices.
        final TableInfo _existingChateaux = TableInfo.read(db, "Chateaux");
        if (!_infoChateaux.equals(_existingChateaux)) {
          // Returns at the first mismatch, so Binding and Categories are not examined when
          // Chateaux already differs.
          return new RoomOpenDelegate.ValidationResult(false, "Chateaux(tw.zallevia.voler.database.chateaux.Chateaux).\n"
                  + " Expected:\n" + _infoChateaux + "\n"
                  + " Found:\n" + _existingChateaux);
        }
        final HashMap<String, TableInfo.Column> _columnsBinding = new HashMap<String, TableInfo.Column>(11);
        // accountId and siteId carry key positions 1 and 2 in the order of PRIMARY KEY(accountId,
        // siteId). Swapping them would fail against a table made by createAllTables.
        _columnsBinding.put("accountId", new TableInfo.Column("accountId", "TEXT", true, 1, null, 1));
        _columnsBinding.put("siteId", new TableInfo.Column("siteId", "TEXT", true, 2, null, 1));
        _columnsBinding.put("siteName", new TableInfo.Column("siteName", "TEXT", true, 0, null, 1));
        _columnsBinding.put("siteAccountId", new TableInfo.Column("siteAccountId", "TEXT", true, 0, null, 1));
        // The five columns with not-null set to false mirror the columns left nullable in the
        // CREATE statement. A stored table that makes any of them NOT NULL fails validation.
        _columnsBinding.put("sitePassword", new TableInfo.Column("sitePassword", "TEXT", false, 0, null, 1));
        _columnsBinding.put("token", new TableInfo.Column("token", "TEXT", false, 0, null, 1));
        _columnsBinding.put("expiration", new TableInfo.Column("expiration", "INTEGER", false, 0, null, 1));
        _columnsBinding.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
        _columnsBinding.put("syncTimestamp", new TableInfo.Column("syncTimestamp", "INTEGER", true, 0, null, 1));
        _columnsBinding.put("loginAccountId", new TableInfo.Column("loginAccountId", "TEXT", false, 0, null, 1));
        _columnsBinding.put("boundAt", new TableInfo.Column("boundAt", "INTEGER", false, 0, null, 1));
        final HashSet _foreignKeysBinding = new HashSet(0);
        final HashSet _indicesBinding = new HashSet(0);
        final TableInfo _infoBinding = new TableInfo("Binding", _columnsBinding, _foreignKeysBinding, _indicesBinding);
        final TableInfo _existingBinding = TableInfo.read(db, "Binding");
        // A mismatch message names the Binding entity and lists both the expected and the found
        // shape.
        if (!_infoBinding.equals(_existingBinding)) {
          return new RoomOpenDelegate.ValidationResult(false, "Binding(tw.zallevia.voler.database.binding.Binding).\n"
                  + " Expected:\n" + _infoBinding + "\n"
                  + " Found:\n" + _existingBinding);
        }
        final HashMap<String, TableInfo.Column> _columnsCategories = new HashMap<String, TableInfo.Column>(4);
        // siteId is the single key column, at position 1.
        _columnsCategories.put("siteId", new TableInfo.Column("siteId", "TEXT", true, 1, null, 1));
        _columnsCategories.put("book", new TableInfo.Column("book", "TEXT", true, 0, null, 1));
        _columnsCategories.put("magazine", new TableInfo.Column("magazine", "TEXT", true, 0, null, 1));
        _columnsCategories.put("syncTimestamp", new TableInfo.Column("syncTimestamp", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysCategories = new HashSet(0);
        final HashSet _indicesCategories = new HashSet(0);
        final TableInfo _infoCategories = new TableInfo("Categories", _columnsCategories, _foreignKeysCategories, _indicesCategories);
        final TableInfo _existingCategories = TableInfo.read(db, "Categories");
        // Categories is checked only after both earlier tables have matched.
        if (!_infoCategories.equals(_existingCategories)) {
          return new RoomOpenDelegate.ValidationResult(false, "Categories(tw.zallevia.voler.database.categories.Categories).\n"
                  + " Expected:\n" + _infoCategories + "\n"
                  + " Found:\n" + _existingCategories);
        }
        // All three tables matched, so the open continues.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openCallback;
  }

  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables or views are registered, so exactly these three tables are tracked.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Chateaux","Binding","Categories");
  }

  @Override
  public void clearAllTables() {
    // The false flag declares that there are no foreign keys, consistent with the empty
    // foreign-key sets in validation.
    performClear(false, "Chateaux", "Binding", "Categories");
  }

  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO interface is mapped to the converter classes its implementation reports needing.
    _typeConvertersMap.put(ChateauxDao.class, ChateauxDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BindingDao.class, BindingDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CategoriesDao.class, CategoriesDao_Impl.getRequiredConverters());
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
  public ChateauxDao chateauxDao() {
    // Lock-free return once built. The inner null check keeps two racing threads from each
    // creating a ChateauxDao_Impl.
    if (_chateauxDao != null) {
      return _chateauxDao;
    } else {
      synchronized(this) {
        if(_chateauxDao == null) {
          _chateauxDao = new ChateauxDao_Impl(this);
        }
        return _chateauxDao;
      }
    }
  }

  @Override
  public BindingDao bindingDao() {
    // Same double-checked pattern for bindingDao, sharing the lock on this database with the other
    // getters.
    if (_bindingDao != null) {
      return _bindingDao;
    } else {
      synchronized(this) {
        if(_bindingDao == null) {
          _bindingDao = new BindingDao_Impl(this);
        }
        return _bindingDao;
      }
    }
  }

  @Override
  public CategoriesDao categoriesDao() {
    // Same double-checked pattern for categoriesDao, so callers always receive the one cached
    // instance.
    if (_categoriesDao != null) {
      return _categoriesDao;
    } else {
      synchronized(this) {
        if(_categoriesDao == null) {
          _categoriesDao = new CategoriesDao_Impl(this);
        }
        return _categoriesDao;
      }
    }
  }
}
