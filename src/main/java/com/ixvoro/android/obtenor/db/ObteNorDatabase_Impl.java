/*
 * Concrete Room database for ObteNorDatabase: it creates the three tables at version 3, checks
 * their shape after migrations, tracks table changes, and lazily builds the DAO implementations.
 * createOpenHelper wraps an anonymous delegate in a RoomOpenHelper and passes it to the configured
 * factory. Room then calls createAllTables for a new file, or onPreMigrate, the migrations and
 * onValidateSchema for an older one. onOpen stores the connection in the inherited mDatabase and
 * starts the invalidation tracker. DAOs are cached in volatile fields and created under a lock on
 * the database object, so each getter yields one instance per database.
 */
package com.ixvoro.android.obtenor.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.db.ConvertibleDao;
import app.db.ConverterlessDaoImpl;
import app.db.FileTargetDao;
import app.db.FileTargetDaoImpl;
import app.db.JobRecordDao;
import app.db.JobRecordDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class ObteNorDatabase_Impl extends ObteNorDatabase {
  /**
   * Volatile so that the unlocked null check in getJobRecordDao sees an instance fully built by
   * another thread.
   */
  public volatile JobRecordDao _jobRecordDao;

  /**
   * Holds the FileTargetDaoImpl that getPushMessageDao creates and caches.
   */
  public volatile FileTargetDao _pushMessageDao;

  @Override
  @NonNull
  public SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration configuration) {
    // Version 3 must equal the @Database version and the end version of the last migration. The
    // first hash must equal the one createAllTables writes into room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase _db) {
        // delete_after_success, auto_merge, tag and message_ids are nullable here, exactly as the
        // 1->2 and 2->3 migrations add them, so fresh and upgraded files pass the same validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `JobRecord` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `state` INTEGER NOT NULL, `app_id` TEXT, `user_id` TEXT, `job_object_key` TEXT, `zip_enabled` INTEGER NOT NULL, `request_timeout` INTEGER NOT NULL, `request_max_error_retry` INTEGER NOT NULL, `create_time` INTEGER, `upload_time` INTEGER, `result_code` INTEGER NOT NULL, `oss_object_key` TEXT, `result_message` TEXT, `delete_after_success` INTEGER, `auto_merge` INTEGER, `tag` TEXT, `message_ids` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FileTarget` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT, `record_id` INTEGER NOT NULL)");
        // PushMessage's id is a NOT NULL primary key without AUTOINCREMENT, unlike the ids of
        // JobRecord and FileTarget.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PushMessage` (`id` INTEGER NOT NULL, `version` INTEGER NOT NULL, `content` TEXT, `handled` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This row holds the identity hash that RoomOpenHelper reads on later opens, to detect a
        // file built from a different schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '030e81f4c99daca1fc839f9d909bee74')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase _db) {
        // This runs for destructive recreation; after the three tables are dropped, each
        // registered callback gets onDestructiveMigration with the same connection.
        _db.execSQL("DROP TABLE IF EXISTS `JobRecord`");
        _db.execSQL("DROP TABLE IF EXISTS `FileTarget`");
        _db.execSQL("DROP TABLE IF EXISTS `PushMessage`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase _db) {
        // mCallbacks is null when none were registered, hence the guard before iterating by index.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase _db) {
        // The connection is stored and the tracker initialised before user callbacks run, so any
        // query a callback issues sees a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase _db) {
        // Runs before the migrations in ObteNorDatabase.MIGRATIONS so leftover FTS triggers cannot
        // block ALTER TABLE.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Left empty because none of the three tables is FTS-backed, which the empty shadow-table
      // map in createInvalidationTracker also reflects.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase _db) {
        // Expected JobRecord shape: each Column takes name, affinity, notNull, primary-key
        // position, default value (none here) and where the definition came from.
        final HashMap<String, TableInfo.Column> _columnsJobRecord = new HashMap<String, TableInfo.Column>(17);
        // id is the sole primary-key column at position 1. Columns such as state and zip_enabled
        // are NOT NULL, while text and time columns allow null.
        _columnsJobRecord.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJobRecord.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJobRecord.put("app_id", new TableInfo.Column("app_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJobRecord.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJobRecord.put("job_object_key", new TableInfo.Column("job_object_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJobRecord.put("zip_enabled", new TableInfo.Column("zip_enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJobRecord.put("request_timeout", new TableInfo.Column("request_timeout", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJobRecord.put("request_max_error_retry", new TableInfo.Column("request_max_error_retry", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJobRecord.put("create_time", new TableInfo.Column("create_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJobRecord.put("upload_time", new TableInfo.Column("upload_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJobRecord.put("result_code", new TableInfo.Column("result_code", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJobRecord.put("oss_object_key", new TableInfo.Column("oss_object_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJobRecord.put("result_message", new TableInfo.Column("result_message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Marking any of these migration-added columns notNull would make validation fail on every
        // upgraded file.
        _columnsJobRecord.put("delete_after_success", new TableInfo.Column("delete_after_success", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJobRecord.put("auto_merge", new TableInfo.Column("auto_merge", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJobRecord.put("tag", new TableInfo.Column("tag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJobRecord.put("message_ids", new TableInfo.Column("message_ids", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJobRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesJobRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoJobRecord = new TableInfo("JobRecord", _columnsJobRecord, _foreignKeysJobRecord, _indicesJobRecord);
        // TableInfo.read inspects the live table, and equals compares its columns, foreign keys
        // and indexes with the expected ones.
        final TableInfo _existingJobRecord = TableInfo.read(_db, "JobRecord");
        // Returns a failure result instead of throwing. Checking stops at the first mismatch, so
        // if JobRecord differs, FileTarget and PushMessage are not examined.
        if (!_infoJobRecord.equals(_existingJobRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "JobRecord(com.ixvoro.android.obtenor.db.JobRecord).\n"
                  + " Expected:\n" + _infoJobRecord + "\n"
                  + " Found:\n" + _existingJobRecord);
        }
        final HashMap<String, TableInfo.Column> _columnsFileTarget = new HashMap<String, TableInfo.Column>(3);
        _columnsFileTarget.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileTarget.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // record_id is NOT NULL, but no foreign key is declared, so SQLite does not enforce a link
        // from FileTarget rows to JobRecord.
        _columnsFileTarget.put("record_id", new TableInfo.Column("record_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFileTarget = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFileTarget = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFileTarget = new TableInfo("FileTarget", _columnsFileTarget, _foreignKeysFileTarget, _indicesFileTarget);
        final TableInfo _existingFileTarget = TableInfo.read(_db, "FileTarget");
        if (!_infoFileTarget.equals(_existingFileTarget)) {
          return new RoomOpenHelper.ValidationResult(false, "FileTarget(com.ixvoro.android.obtenor.db.FileTarget).\n"
                  + " Expected:\n" + _infoFileTarget + "\n"
                  + " Found:\n" + _existingFileTarget);
        }
        final HashMap<String, TableInfo.Column> _columnsPushMessage = new HashMap<String, TableInfo.Column>(4);
        _columnsPushMessage.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("handled", new TableInfo.Column("handled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPushMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPushMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPushMessage = new TableInfo("PushMessage", _columnsPushMessage, _foreignKeysPushMessage, _indicesPushMessage);
        final TableInfo _existingPushMessage = TableInfo.read(_db, "PushMessage");
        if (!_infoPushMessage.equals(_existingPushMessage)) {
          return new RoomOpenHelper.ValidationResult(false, "PushMessage(com.ixvoro.android.obtenor.db.PushMessage).\n"
                  + " Expected:\n" + _infoPushMessage + "\n"
                  + " Found:\n" + _existingPushMessage);
        }
        // All three tables matched their expected shape.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "030e81f4c99daca1fc839f9d909bee74", "2d2cd69505edb779f5d0bb4074cf248c");
    // The database file name comes from the configuration, and the factory decides which concrete
    // helper is built.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // This is rejected on the main thread because the deletes, checkpoint and VACUUM all block on
    // disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes share one transaction, so either every table is emptied or, if a
      // statement fails, none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `JobRecord`");
      _db.execSQL("DELETE FROM `FileTarget`");
      _db.execSQL("DELETE FROM `PushMessage`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The full WAL checkpoint moves committed pages into the main file first. VACUUM then
      // shrinks it, but only when no outer transaction remains open, since VACUUM cannot run
      // inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no FTS shadow tables and no views, so observers are
    // told only of changes to the three named tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "JobRecord","FileTarget","PushMessage");
  }

  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation reports needing, so Room
    // can check them against the converters supplied to the builder.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(JobRecordDao.class, JobRecordDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(FileTargetDao.class, FileTargetDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ConvertibleDao.class, ConverterlessDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public JobRecordDao getJobRecordDao() {
    // Double-checked locking: once the field is set, the first read skips the lock, and the second
    // check inside synchronized stops two threads from each building an instance.
    if (_jobRecordDao != null) {
      return _jobRecordDao;
    } else {
      synchronized(this) {
        if(_jobRecordDao == null) {
          _jobRecordDao = new JobRecordDaoImpl(this);
        }
        return _jobRecordDao;
      }
    }
  }

  @Override
  public FileTargetDao getPushMessageDao() {
    // Same pattern, locking on this, so both getters share one monitor and cannot create their
    // DAOs at the same time.
    if (_pushMessageDao != null) {
      return _pushMessageDao;
    } else {
      synchronized(this) {
        if(_pushMessageDao == null) {
          _pushMessageDao = new FileTargetDaoImpl(this);
        }
        return _pushMessageDao;
      }
    }
  }
}
