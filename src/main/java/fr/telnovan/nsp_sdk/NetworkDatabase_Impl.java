/*
 * Room's concrete NetworkDatabase: builds the SQLite open helper, clears the table on request,
 * sets up change tracking and lazily creates one shared DAO. When a database is opened, the
 * delegate creates the tables for a new file, checks an existing one against the expected columns,
 * and keeps an identity hash in room_master_table so Room can spot a file written with a different
 * schema. Registered callbacks are told of create, open and destructive migration.
 */
package fr.telnovan.nsp_sdk;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class NetworkDatabase_Impl extends NetworkDatabase {
  // volatile so the double-checked init in networkdao hands other threads a fully built DAO.
  private volatile NetworkRequestDao _networkRequestDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version the helper compares with the file's version to decide on
    // migration.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // AUTOINCREMENT keeps SQLite from reusing a deleted row's uid; url and jsondata may be
        // null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `NetworkRequestData` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT, `jsondata` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records this schema's identity hash under a fixed row, which Room compares with the hash
        // given below on later opens.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6b9bd12ae0c1ee50b1fb5ce38ac2fff2')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used for destructive migration: the table is dropped, then callbacks are told.
        _db.execSQL("DROP TABLE IF EXISTS `NetworkRequestData`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Kept so the base class can use the open database, then the invalidation tracker is
        // attached to it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape: uid INTEGER, not null, primary key position 1; url and jsondata nullable
        // TEXT; no foreign keys or indices. Any difference from the table read from disk fails
        // validation with both shapes in the message.
        final HashMap<String, TableInfo.Column> _columnsNetworkRequestData = new HashMap<String, TableInfo.Column>(3);
        _columnsNetworkRequestData.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
        _columnsNetworkRequestData.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
        _columnsNetworkRequestData.put("jsondata", new TableInfo.Column("jsondata", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNetworkRequestData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNetworkRequestData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNetworkRequestData = new TableInfo("NetworkRequestData", _columnsNetworkRequestData, _foreignKeysNetworkRequestData, _indicesNetworkRequestData);
        final TableInfo _existingNetworkRequestData = TableInfo.read(_db, "NetworkRequestData");
        if (! _infoNetworkRequestData.equals(_existingNetworkRequestData)) {
          return new RoomOpenHelper.ValidationResult(false, "NetworkRequestData(fr.telnovan.nsp_sdk.NetworkRequestData).\n"
                  + " Expected:\n" + _infoNetworkRequestData + "\n"
                  + " Found:\n" + _existingNetworkRequestData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6b9bd12ae0c1ee50b1fb5ce38ac2fff2", "ea9e81167e8d13f57d90138037e22f49");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // assertNotMainThread throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `NetworkRequestData`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the delete commits, a full WAL checkpoint runs; VACUUM is skipped while a
      // transaction is still open, as SQLite cannot vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only NetworkRequestData is tracked, with no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "NetworkRequestData");
  }

  @Override
  public NetworkRequestDao networkdao() {
    // Fast path without the lock once the DAO exists; the check inside the lock stops two threads
    // from each creating one.
    if (_networkRequestDao != null) {
      return _networkRequestDao;
    } else {
      synchronized(this) {
        if(_networkRequestDao == null) {
          _networkRequestDao = new NetworkRequestDao_Impl(this);
        }
        return _networkRequestDao;
      }
    }
  }
}
