/*
 * Room database implementation for the single DataSource table: it builds the SQLite open helper
 * whose delegate creates, drops, validates and opens the schema at version 1, and hands out one
 * lazily created DataSourceDao_Impl. Room calls createOpenHelper during database initialisation;
 * the delegate's onOpen stores the live connection in mDatabase and starts the invalidation
 * tracker, which watches only the DataSource table. The identity hash written into
 * room_master_table when tables are created must equal the one passed to RoomOpenHelper, or the
 * file is rejected on open. clearAllTables empties the table in a transaction, then checkpoints
 * and compacts the file.
 */
package com.ixvoro.android.kit.tool.sqlite;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class DataSourceLite_Impl extends DataSourceLite {
    /**
     * Cached DAO; volatile so a thread that sees it non-null in the unlocked check of
     * getDataSourceDao also sees a fully constructed object.
     */
    public volatile DataSourceDao dataSourceDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 given to the delegate becomes the version the SQLite helper compares with the
        // file's stored version, choosing between creating the schema, upgrading or downgrading,
        // or a plain open; changing the table without raising it leaves old files failing
        // validation.
        RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // column_id is AUTOINCREMENT, so SQLite never reuses an id even after the highest
                // row is deleted; column_time and every column_integer_NN are NOT NULL with no
                // default, so each insert must supply them, while column_type and the text columns
                // accept NULL. This statement and the column list in onValidateSchema must change
                // together, or every open fails validation.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `DataSource` (`column_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `column_type` TEXT, `column_time` INTEGER NOT NULL, `column_text_01` TEXT, `column_text_02` TEXT, `column_text_03` TEXT, `column_text_04` TEXT, `column_text_05` TEXT, `column_text_06` TEXT, `column_text_07` TEXT, `column_text_08` TEXT, `column_text_09` TEXT, `column_text_10` TEXT, `column_text_11` TEXT, `column_text_12` TEXT, `column_text_13` TEXT, `column_text_14` TEXT, `column_text_15` TEXT, `column_text_16` TEXT, `column_text_17` TEXT, `column_text_18` TEXT, `column_text_19` TEXT, `column_text_20` TEXT, `column_text_21` TEXT, `column_text_22` TEXT, `column_text_23` TEXT, `column_text_24` TEXT, `column_text_25` TEXT, `column_text_26` TEXT, `column_text_27` TEXT, `column_text_28` TEXT, `column_text_29` TEXT, `column_text_30` TEXT, `column_text_31` TEXT, `column_text_32` TEXT, `column_text_33` TEXT, `column_text_34` TEXT, `column_text_35` TEXT, `column_text_36` TEXT, `column_text_37` TEXT, `column_text_38` TEXT, `column_text_39` TEXT, `column_text_40` TEXT, `column_text_41` TEXT, `column_text_42` TEXT, `column_text_43` TEXT, `column_text_44` TEXT, `column_text_45` TEXT, `column_text_46` TEXT, `column_text_47` TEXT, `column_text_48` TEXT, `column_text_49` TEXT, `column_text_50` TEXT, `column_text_51` TEXT, `column_text_52` TEXT, `column_text_53` TEXT, `column_text_54` TEXT, `column_text_55` TEXT, `column_text_56` TEXT, `column_text_57` TEXT, `column_text_58` TEXT, `column_text_59` TEXT, `column_text_60` TEXT, `column_text_61` TEXT, `column_text_62` TEXT, `column_text_63` TEXT, `column_integer_01` INTEGER NOT NULL, `column_integer_02` INTEGER NOT NULL, `column_integer_03` INTEGER NOT NULL, `column_integer_04` INTEGER NOT NULL, `column_integer_05` INTEGER NOT NULL, `column_integer_06` INTEGER NOT NULL, `column_integer_07` INTEGER NOT NULL, `column_integer_08` INTEGER NOT NULL, `column_integer_09` INTEGER NOT NULL, `column_integer_10` INTEGER NOT NULL, `column_integer_11` INTEGER NOT NULL, `column_integer_12` INTEGER NOT NULL, `column_integer_13` INTEGER NOT NULL, `column_integer_14` INTEGER NOT NULL, `column_integer_15` INTEGER NOT NULL, `column_integer_16` INTEGER NOT NULL, `column_integer_17` INTEGER NOT NULL, `column_integer_18` INTEGER NOT NULL, `column_integer_19` INTEGER NOT NULL, `column_integer_20` INTEGER NOT NULL, `column_integer_21` INTEGER NOT NULL, `column_integer_22` INTEGER NOT NULL, `column_integer_23` INTEGER NOT NULL, `column_integer_24` INTEGER NOT NULL, `column_integer_25` INTEGER NOT NULL, `column_integer_26` INTEGER NOT NULL, `column_integer_27` INTEGER NOT NULL, `column_integer_28` INTEGER NOT NULL, `column_integer_29` INTEGER NOT NULL, `column_integer_30` INTEGER NOT NULL, `column_integer_31` INTEGER NOT NULL, `column_integer_32` INTEGER NOT NULL, `column_integer_33` INTEGER NOT NULL, `column_integer_34` INTEGER NOT NULL)");
                // Room keeps the schema identity in this one-row table, read back and compared on
                // every later open.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single row under the fixed id even if this runs again;
                // the hash must be the same as the first hash passed to RoomOpenHelper below.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd02a760f8dc65279a98164721cc2eecb')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Drops only the DataSource table and leaves room_master_table in place.
                _db.execSQL("DROP TABLE IF EXISTS `DataSource`");
                // mCallbacks may be null when no callbacks were registered, so it is checked
                // before looping; each callback is then told about the destructive migration in
                // registration order.
                if (DataSourceLite_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = DataSourceLite_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        DataSourceLite_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // Called when the file is first created; it only forwards to the registered
                // callbacks, in order, after the same null check as above.
                if (DataSourceLite_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = DataSourceLite_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        DataSourceLite_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set first so anything reached from the tracker setup or the
                // callbacks that goes through this RoomDatabase already has the open connection.
                DataSourceLite_Impl.this.mDatabase = _db;
                // Prepares the invalidation tracker on this connection so later writes to
                // DataSource can be noticed and reported to observers.
                internalInitInvalidationTracker(_db);
                if (DataSourceLite_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = DataSourceLite_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        // Callbacks receive onOpen last, once the connection and tracker are
                        // ready.
                        DataSourceLite_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Nothing to restore after a migration, since this schema defines no FTS tables whose
            // triggers would need re-creating.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes FTS sync triggers before any migration runs, matched by the empty
                // onPostMigrate above.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Builds the expected shape of DataSource to compare with what the file actually
                // contains; the capacity 100 is the column count: id, type and time (3) plus 63
                // text plus 34 integer columns.
                final HashMap<String, TableInfo.Column> _columnsDataSource = new HashMap<String, TableInfo.Column>(100);
                // Arguments are the column name, SQL type, NOT NULL flag, primary-key position (1
                // only for column_id, 0 for every other column) and default value (none for all).
                _columnsDataSource.put("column_id", new TableInfo.Column("column_id", "INTEGER", true, 1, null, 1));
                _columnsDataSource.put("column_type", new TableInfo.Column("column_type", "TEXT", false, 0, null, 1));
                // column_time and every column_integer_NN below are marked NOT NULL, matching
                // CREATE TABLE; if the two disagree, validation fails.
                _columnsDataSource.put("column_time", new TableInfo.Column("column_time", "INTEGER", true, 0, null, 1));
                // All text columns are nullable with no primary-key position.
                _columnsDataSource.put("column_text_01", new TableInfo.Column("column_text_01", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_02", new TableInfo.Column("column_text_02", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_03", new TableInfo.Column("column_text_03", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_04", new TableInfo.Column("column_text_04", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_05", new TableInfo.Column("column_text_05", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_06", new TableInfo.Column("column_text_06", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_07", new TableInfo.Column("column_text_07", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_08", new TableInfo.Column("column_text_08", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_09", new TableInfo.Column("column_text_09", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_10", new TableInfo.Column("column_text_10", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_11", new TableInfo.Column("column_text_11", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_12", new TableInfo.Column("column_text_12", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_13", new TableInfo.Column("column_text_13", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_14", new TableInfo.Column("column_text_14", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_15", new TableInfo.Column("column_text_15", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_16", new TableInfo.Column("column_text_16", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_17", new TableInfo.Column("column_text_17", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_18", new TableInfo.Column("column_text_18", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_19", new TableInfo.Column("column_text_19", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_20", new TableInfo.Column("column_text_20", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_21", new TableInfo.Column("column_text_21", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_22", new TableInfo.Column("column_text_22", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_23", new TableInfo.Column("column_text_23", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_24", new TableInfo.Column("column_text_24", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_25", new TableInfo.Column("column_text_25", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_26", new TableInfo.Column("column_text_26", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_27", new TableInfo.Column("column_text_27", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_28", new TableInfo.Column("column_text_28", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_29", new TableInfo.Column("column_text_29", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_30", new TableInfo.Column("column_text_30", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_31", new TableInfo.Column("column_text_31", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_32", new TableInfo.Column("column_text_32", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_33", new TableInfo.Column("column_text_33", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_34", new TableInfo.Column("column_text_34", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_35", new TableInfo.Column("column_text_35", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_36", new TableInfo.Column("column_text_36", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_37", new TableInfo.Column("column_text_37", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_38", new TableInfo.Column("column_text_38", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_39", new TableInfo.Column("column_text_39", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_40", new TableInfo.Column("column_text_40", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_41", new TableInfo.Column("column_text_41", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_42", new TableInfo.Column("column_text_42", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_43", new TableInfo.Column("column_text_43", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_44", new TableInfo.Column("column_text_44", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_45", new TableInfo.Column("column_text_45", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_46", new TableInfo.Column("column_text_46", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_47", new TableInfo.Column("column_text_47", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_48", new TableInfo.Column("column_text_48", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_49", new TableInfo.Column("column_text_49", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_50", new TableInfo.Column("column_text_50", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_51", new TableInfo.Column("column_text_51", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_52", new TableInfo.Column("column_text_52", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_53", new TableInfo.Column("column_text_53", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_54", new TableInfo.Column("column_text_54", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_55", new TableInfo.Column("column_text_55", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_56", new TableInfo.Column("column_text_56", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_57", new TableInfo.Column("column_text_57", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_58", new TableInfo.Column("column_text_58", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_59", new TableInfo.Column("column_text_59", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_60", new TableInfo.Column("column_text_60", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_61", new TableInfo.Column("column_text_61", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_62", new TableInfo.Column("column_text_62", "TEXT", false, 0, null, 1));
                _columnsDataSource.put("column_text_63", new TableInfo.Column("column_text_63", "TEXT", false, 0, null, 1));
                // Integer slots carry the NOT NULL flag, unlike the text slots above.
                _columnsDataSource.put("column_integer_01", new TableInfo.Column("column_integer_01", "INTEGER", true, 0, null, 1));
                _columnsDataSource.put("column_integer_02", new TableInfo.Column("column_integer_02", "INTEGER", true, 0, null, 1));
                _columnsDataSource.put("column_integer_03", new TableInfo.Column("column_integer_03", "INTEGER", true, 0, null, 1));
                _columnsDataSource.put("column_integer_04", new TableInfo.Column("column_integer_04", "INTEGER", true, 0, null, 1));
                _columnsDataSource.put("column_integer_05", new TableInfo.Column("column_integer_05", "INTEGER", true, 0, null, 1));
                _columnsDataSource.put("column_integer_06", new TableInfo.Column("column_integer_06", "INTEGER", true, 0, null, 1));
                _columnsDataSource.put("column_integer_07", new TableInfo.Column("column_integer_07", "INTEGER", true, 0, null, 1));
                _columnsDataSource.put("column_integer_08", new TableInfo.Column("column_integer_08", "INTEGER", true, 0, null, 1));
                _columnsDataSource.put("column_integer_09", new TableInfo.Column("column_integer_09", "INTEGER", true, 0, null, 1));
                _columnsDataSource.put("column_integer_10", new TableInfo.Column("column_integer_10", "INTEGER", true, 0, null, 1));
                _columnsDataSource.put("column_integer_11", new TableInfo.Column("column_integer_11", "INTEGER", true, 0, null, 1));
                _columnsDataSource.put("column_integer_12", new TableInfo.Column("column_integer_12", "INTEGER", true, 0, null, 1));
                _columnsDataSource.put("column_integer_13", new TableInfo.Column("column_integer_13", "INTEGER", true, 0, null, 1));
                _columnsDataSource.put("column_integer_14", new TableInfo.Column("column_integer_14", "INTEGER", true, 0, null, 1));
                _columnsDataSource.put("column_integer_15", new TableInfo.Column("column_integer_15", "INTEGER", true, 0, null, 1));
                _columnsDataSource.put("column_integer_16", new TableInfo.Column("column_integer_16", "INTEGER", true, 0, null, 1));
                _columnsDataSource.put("column_integer_17", new TableInfo.Column("column_integer_17", "INTEGER", true, 0, null, 1));
                _columnsDataSource.put("column_integer_18", new TableInfo.Column("column_integer_18", "INTEGER", true, 0, null, 1));
                _columnsDataSource.put("column_integer_19", new TableInfo.Column("column_integer_19", "INTEGER", true, 0, null, 1));
                _columnsDataSource.put("column_integer_20", new TableInfo.Column("column_integer_20", "INTEGER", true, 0, null, 1));
                _columnsDataSource.put("column_integer_21", new TableInfo.Column("column_integer_21", "INTEGER", true, 0, null, 1));
                _columnsDataSource.put("column_integer_22", new TableInfo.Column("column_integer_22", "INTEGER", true, 0, null, 1));
                _columnsDataSource.put("column_integer_23", new TableInfo.Column("column_integer_23", "INTEGER", true, 0, null, 1));
                _columnsDataSource.put("column_integer_24", new TableInfo.Column("column_integer_24", "INTEGER", true, 0, null, 1));
                _columnsDataSource.put("column_integer_25", new TableInfo.Column("column_integer_25", "INTEGER", true, 0, null, 1));
                _columnsDataSource.put("column_integer_26", new TableInfo.Column("column_integer_26", "INTEGER", true, 0, null, 1));
                _columnsDataSource.put("column_integer_27", new TableInfo.Column("column_integer_27", "INTEGER", true, 0, null, 1));
                _columnsDataSource.put("column_integer_28", new TableInfo.Column("column_integer_28", "INTEGER", true, 0, null, 1));
                _columnsDataSource.put("column_integer_29", new TableInfo.Column("column_integer_29", "INTEGER", true, 0, null, 1));
                _columnsDataSource.put("column_integer_30", new TableInfo.Column("column_integer_30", "INTEGER", true, 0, null, 1));
                _columnsDataSource.put("column_integer_31", new TableInfo.Column("column_integer_31", "INTEGER", true, 0, null, 1));
                _columnsDataSource.put("column_integer_32", new TableInfo.Column("column_integer_32", "INTEGER", true, 0, null, 1));
                _columnsDataSource.put("column_integer_33", new TableInfo.Column("column_integer_33", "INTEGER", true, 0, null, 1));
                _columnsDataSource.put("column_integer_34", new TableInfo.Column("column_integer_34", "INTEGER", true, 0, null, 1));
                // No foreign keys or indices are expected; since both index sets are compared, an
                // index present in the file but not listed here makes the comparison fail.
                final HashSet<TableInfo.ForeignKey> _foreignKeysDataSource = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesDataSource = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoDataSource = new TableInfo("DataSource", _columnsDataSource, _foreignKeysDataSource, _indicesDataSource);
                // Reads the columns, foreign keys and indices that SQLite reports for the
                // DataSource table already in the file.
                final TableInfo _existingDataSource = TableInfo.read(_db, "DataSource");
                // Any difference, such as a missing or extra column, a different type affinity,
                // NOT NULL flag or primary key, gives a failure whose message prints the expected
                // and found shapes; the open helper then stops with an error instead of opening.
                if (!_infoDataSource.equals(_existingDataSource)) {
                    return new RoomOpenHelper.ValidationResult(false, "DataSource(com.ixvoro.android.kit.tool.sqlite.DataSource).\n"
                            + " Expected:\n" + _infoDataSource + "\n"
                            + " Found:\n" + _existingDataSource);
                }
                // A matching table passes with no message.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "d02a760f8dc65279a98164721cc2eecb", "1396b996673d562800c8a716f1c4483e");
        // Carries the context and file name from the builder's configuration; a null name means an
        // in-memory database, and the RoomOpenHelper becomes the lifecycle callback.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openHelper)
                .build();
        // The factory from the configuration decides which SQLite implementation actually opens
        // the file; RoomOpenHelper only supplies the create, upgrade and open callbacks.
        final SupportSQLiteOpenHelper _helper =
                configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public void clearAllTables() {
        // Fails on the main thread unless the builder allowed main-thread queries, because
        // deleting every row and vacuuming can block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete runs inside a RoomDatabase transaction so the invalidation tracker can
            // notice the change when the transaction ends.
            super.beginTransaction();
            // Removes rows but keeps the table, so the AUTOINCREMENT counter is not reset: if the
            // highest id ever used was 57, the next insert after clearing gets 58.
            _db.execSQL("DELETE FROM `DataSource`");
            super.setTransactionSuccessful();
        } finally {
            // In finally so the transaction always ends; if the delete threw before
            // setTransactionSuccessful, ending it rolls the delete back.
            super.endTransaction();
            // A full WAL checkpoint writes logged pages back into the main file before compaction;
            // the cursor is closed at once because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped when the connection is
            // still inside an outer transaction a caller opened.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public androidx.room.InvalidationTracker createInvalidationTracker() {
        // No FTS shadow tables and no views exist, so both maps are empty and the tracker watches
        // the DataSource table alone.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new androidx.room.InvalidationTracker(this, _shadowTablesMap, _viewTables, "DataSource");
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Keyed by DAO class; Room checks these converter classes against those supplied to the
        // builder, and the list comes from DataSourceDao_Impl itself.
        _typeConvertersMap.put(DataSourceDao.class, DataSourceDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public DataSourceDao getDataSourceDao() {
        // Fast path without locking once the DAO exists, relying on the volatile field.
        if (dataSourceDao != null) {
            return dataSourceDao;
        } else {
            synchronized(this) {
                // Checked again under the lock so two threads that both passed the first check
                // still create only one DataSourceDao_Impl, and both return that same instance.
                if(dataSourceDao == null) {
                    dataSourceDao = new DataSourceDao_Impl(this);
                }
                return dataSourceDao;
            }
        }
    }
}
