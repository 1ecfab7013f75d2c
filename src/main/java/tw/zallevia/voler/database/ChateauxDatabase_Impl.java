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

import tw.zallevia.voler.database.binding.BindingDao;
import tw.zallevia.voler.database.binding.BindingDao_Impl;
import tw.zallevia.voler.database.categories.CategoriesDao;
import tw.zallevia.voler.database.categories.CategoriesDao_Impl;
import tw.zallevia.voler.database.chateaux.ChateauxDao;
import tw.zallevia.voler.database.chateaux.ChateauxDao_Impl;

import app.database.BringIntoViewOwner;
import app.database.TableSchema;

import migration.DatabaseMigration;

import sqlite.DatabaseConnection;

/**
 * Room database at schema version 2 for the Chateaux, Binding and Categories tables. Any table
 * change must be mirrored in the create SQL, the schema check, the tracker and clearAllTables.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ChateauxDatabase_Impl extends ChateauxDatabase {
  // Volatile so the unlocked read in chateauxDao never sees a half-built DAO.
  private volatile ChateauxDao _chateauxDao;

  private volatile BindingDao _bindingDao;

  private volatile CategoriesDao _categoriesDao;

  @Override
  @NonNull
  public RoomOpenDelegate createOpenDelegate() {
    // Version 2. The first hash has to match the value stored in room_master_table below, or the
    // on-disk schema is treated as different.
    final RoomOpenDelegate _openCallback = new RoomOpenDelegate(2, "b51a7e9a02876f5c895b3938457ba124", "1275a464027c22e7f7eb02064bd9ea14") {
      @Override
      public void createAllTables(@NonNull final DatabaseConnection db) {
        // One row per id. order is a keyword in SQL, so the backticks around it are required.
        PreferencesUtils.execSql("CREATE TABLE IF NOT EXISTS `Chateaux` (`id` TEXT NOT NULL, `release` INTEGER NOT NULL, `order` INTEGER NOT NULL, `name` TEXT NOT NULL, `region` TEXT NOT NULL, `profile` TEXT NOT NULL, `syncTimestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))", db);
        // The key (accountId, siteId) allows one binding per account and site. sitePassword,
        // token, expiration, loginAccountId and boundAt may be null.
        PreferencesUtils.execSql("CREATE TABLE IF NOT EXISTS `Binding` (`accountId` TEXT NOT NULL, `siteId` TEXT NOT NULL, `siteName` TEXT NOT NULL, `siteAccountId` TEXT NOT NULL, `sitePassword` TEXT, `token` TEXT, `expiration` INTEGER, `order` INTEGER NOT NULL, `syncTimestamp` INTEGER NOT NULL, `loginAccountId` TEXT, `boundAt` INTEGER, PRIMARY KEY(`accountId`, `siteId`))", db);
        // siteId alone is the key, so each site holds at most one Categories row.
        PreferencesUtils.execSql("CREATE TABLE IF NOT EXISTS `Categories` (`siteId` TEXT NOT NULL, `book` TEXT NOT NULL, `magazine` TEXT NOT NULL, `syncTimestamp` INTEGER NOT NULL, PRIMARY KEY(`siteId`))", db);
        PreferencesUtils.execSql("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)", db);
        // Rerunning the create step replaces the single master row instead of adding another.
        PreferencesUtils.execSql("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b51a7e9a02876f5c895b3938457ba124')", db);
      }

      @Override
      public void dropAllTables(@NonNull final DatabaseConnection db) {
        // IF EXISTS keeps this from failing on a table that is already gone.
        PreferencesUtils.execSql("DROP TABLE IF EXISTS `Chateaux`", db);
        PreferencesUtils.execSql("DROP TABLE IF EXISTS `Binding`", db);
        PreferencesUtils.execSql("DROP TABLE IF EXISTS `Categories`", db);
      }

      @Override
      public void onCreate(@NonNull final DatabaseConnection db) {
      }

      @Override
      public void onOpen(@NonNull final DatabaseConnection db) {
        // Called on every open so the invalidation tracker is bound to this connection.
        internalInitInvalidationTracker(db);
      }

      @Override
      public void onPreMigrate(@NonNull final DatabaseConnection db) {
        // Runs ahead of migration steps.
        AppUtilsKt.dropFtsTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final DatabaseConnection db) {
      }

      // Checks the tables in order Chateaux, Binding, Categories and stops at the first one that
      // differs from the expected shape.
      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final DatabaseConnection db) {
        final HashMap<String, BringIntoViewOwner> _columnsChateaux = new HashMap<String, BringIntoViewOwner>(7);
        // The first argument mirrors NOT NULL and the second the column's place in the primary
        // key, with 0 when it is not part of the key. For Binding, accountId is 1 and siteId is 2.
        _columnsChateaux.put("id", new BringIntoViewOwner(true, 1, 1, "id", "TEXT", null));
        _columnsChateaux.put("release", new BringIntoViewOwner(true, 0, 1, "release", "INTEGER", null));
        _columnsChateaux.put("order", new BringIntoViewOwner(true, 0, 1, "order", "INTEGER", null));
        _columnsChateaux.put("name", new BringIntoViewOwner(true, 0, 1, "name", "TEXT", null));
        _columnsChateaux.put("region", new BringIntoViewOwner(true, 0, 1, "region", "TEXT", null));
        _columnsChateaux.put("profile", new BringIntoViewOwner(true, 0, 1, "profile", "TEXT", null));
        _columnsChateaux.put("syncTimestamp", new BringIntoViewOwner(true, 0, 1, "syncTimestamp", "INTEGER", null));
        final HashSet _foreignKeysChateaux = new HashSet(0);
        final HashSet _indicesChateaux = new HashSet(0);
        final TableSchema _infoChateaux = new TableSchema("Chateaux", _columnsChateaux, _foreignKeysChateaux, _indicesChateaux);
        final TableSchema _existingChateaux = TableSchema.read("Chateaux", db);
        // A mismatch here means Binding and Categories are not checked on this open.
        if (!_infoChateaux.equals(_existingChateaux)) {
          return new RoomOpenDelegate.ValidationResult(false, "Chateaux(tw.zallevia.voler.database.chateaux.Chateaux).\n"
                  + " Expected:\n" + _infoChateaux + "\n"
                  + " Found:\n" + _existingChateaux);
        }
        final HashMap<String, BringIntoViewOwner> _columnsBinding = new HashMap<String, BringIntoViewOwner>(11);
        _columnsBinding.put("accountId", new BringIntoViewOwner(true, 1, 1, "accountId", "TEXT", null));
        _columnsBinding.put("siteId", new BringIntoViewOwner(true, 2, 1, "siteId", "TEXT", null));
        _columnsBinding.put("siteName", new BringIntoViewOwner(true, 0, 1, "siteName", "TEXT", null));
        _columnsBinding.put("siteAccountId", new BringIntoViewOwner(true, 0, 1, "siteAccountId", "TEXT", null));
        // false on these Binding entries matches the columns created without NOT NULL. Changing
        // nullability in only one place fails validation.
        _columnsBinding.put("sitePassword", new BringIntoViewOwner(false, 0, 1, "sitePassword", "TEXT", null));
        _columnsBinding.put("token", new BringIntoViewOwner(false, 0, 1, "token", "TEXT", null));
        _columnsBinding.put("expiration", new BringIntoViewOwner(false, 0, 1, "expiration", "INTEGER", null));
        _columnsBinding.put("order", new BringIntoViewOwner(true, 0, 1, "order", "INTEGER", null));
        _columnsBinding.put("syncTimestamp", new BringIntoViewOwner(true, 0, 1, "syncTimestamp", "INTEGER", null));
        _columnsBinding.put("loginAccountId", new BringIntoViewOwner(false, 0, 1, "loginAccountId", "TEXT", null));
        _columnsBinding.put("boundAt", new BringIntoViewOwner(false, 0, 1, "boundAt", "INTEGER", null));
        final HashSet _foreignKeysBinding = new HashSet(0);
        final HashSet _indicesBinding = new HashSet(0);
        final TableSchema _infoBinding = new TableSchema("Binding", _columnsBinding, _foreignKeysBinding, _indicesBinding);
        final TableSchema _existingBinding = TableSchema.read("Binding", db);
        if (!_infoBinding.equals(_existingBinding)) {
          return new RoomOpenDelegate.ValidationResult(false, "Binding(tw.zallevia.voler.database.binding.Binding).\n"
                  + " Expected:\n" + _infoBinding + "\n"
                  + " Found:\n" + _existingBinding);
        }
        final HashMap<String, BringIntoViewOwner> _columnsCategories = new HashMap<String, BringIntoViewOwner>(4);
        _columnsCategories.put("siteId", new BringIntoViewOwner(true, 1, 1, "siteId", "TEXT", null));
        _columnsCategories.put("book", new BringIntoViewOwner(true, 0, 1, "book", "TEXT", null));
        _columnsCategories.put("magazine", new BringIntoViewOwner(true, 0, 1, "magazine", "TEXT", null));
        _columnsCategories.put("syncTimestamp", new BringIntoViewOwner(true, 0, 1, "syncTimestamp", "INTEGER", null));
        final HashSet _foreignKeysCategories = new HashSet(0);
        final HashSet _indicesCategories = new HashSet(0);
        final TableSchema _infoCategories = new TableSchema("Categories", _columnsCategories, _foreignKeysCategories, _indicesCategories);
        final TableSchema _existingCategories = TableSchema.read("Categories", db);
        // The message names the expected entity class and shows both schemas for comparison.
        if (!_infoCategories.equals(_existingCategories)) {
          return new RoomOpenDelegate.ValidationResult(false, "Categories(tw.zallevia.voler.database.categories.Categories).\n"
                  + " Expected:\n" + _infoCategories + "\n"
                  + " Found:\n" + _existingCategories);
        }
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
    // The tracked names must match the created tables exactly. There are no views or shadow
    // tables.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Chateaux","Binding","Categories");
  }

  @Override
  public void clearAllTables() {
    // Keep this list in step with createAllTables when a table is added.
    performClear(false, "Chateaux", "Binding", "Categories");
  }

  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // One entry per DAO, each taken from its own implementation.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ChateauxDao.class, ChateauxDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BindingDao.class, BindingDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CategoriesDao.class, CategoriesDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<Object>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are declared, so this set stays empty.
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

  // Creates the DAO once under the database lock and reuses it afterwards.
  @Override
  public ChateauxDao chateauxDao() {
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
  public BindingDao rawBindingDao() {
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
