/*
 * Writes and reads DataSource rows through hand-bound statements on a Room database. Both inserts
 * and the update share bindAll, which fills the 100 column parameters in table order, while delete
 * and the update's WHERE take the same key chain as parameter 1. queryAll turns each cursor row
 * back into a DataSource with readRow. Each write runs in its own transaction, so a failure part
 * way through a collection leaves none of that call's rows changed. getRequiredConverters reports
 * that no type converters are needed.
 */
package com.ixvoro.android.kit.tool.sqlite;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Room-style implementation of DataSourceDao for the DataSource table of DataSourceLite. Each
 * column is read into both field names of DataSource (see its snake-case fields); on write the
 * camel-case field wins when set. The camel fields columnText28, columnInteger23 and
 * columnInteger24 hold column_type, column_id and column_time, as their callers use them; the
 * declared columnType, columnId and columnTime fill those columns when the others are unset.
 */
public final class DataSourceDao_Impl implements DataSourceDao {
    /**
     * The database every call runs against; it also opens and ends the transaction around each
     * write.
     */
    private final RoomDatabase __db;

    /**
     * Plain insert adapter. With INSERT OR ABORT, a row that clashes with an existing key or
     * constraint makes the statement fail, and insertAll's transaction then rolls back the whole
     * batch.
     */
    private final EntityInsertionAdapter<DataSource> __insertionAdapterOfDataSource;

    /**
     * Replacing insert adapter used by save. A row that clashes on a key or unique constraint is
     * removed and the new one is written in its place, so save works as insert-or-overwrite.
     */
    private final EntityInsertionAdapter<DataSource> __insertionAdapterOfDataSource_1;

    /**
     * Deletes by column_id alone; the entity's other columns are never compared.
     */
    private final EntityDeletionOrUpdateAdapter<DataSource> __deletionAdapterOfDataSource;

    /**
     * Sets every column of the row whose column_id matches the entity's key. UPDATE OR ABORT fails
     * the statement on a constraint clash.
     */
    private final EntityDeletionOrUpdateAdapter<DataSource> __updateAdapterOfDataSource;

    /**
     * Builds the four statement adapters once per DAO, all tied to the same database.
     */
    public DataSourceDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDataSource = new EntityInsertionAdapter<DataSource>(__db) {
            @Override
            public String createQuery() {
                // nullif(?,0) turns a bound key of 0 into NULL, so an entity whose key fields are
                // all 0 is written without an id. If column_id is the table's integer primary key,
                // SQLite then assigns the next one and insertAll returns it. Any nonzero key is
                // stored as given. The column list must stay in the order of the positions bindAll
                // uses.
                return "INSERT OR ABORT INTO `DataSource` (`column_id`, `column_type`, `column_time`, `column_text_01`, `column_text_02`, `column_text_03`, `column_text_04`, `column_text_05`, `column_text_06`, `column_text_07`, `column_text_08`, `column_text_09`, `column_text_10`, `column_text_11`, `column_text_12`, `column_text_13`, `column_text_14`, `column_text_15`, `column_text_16`, `column_text_17`, `column_text_18`, `column_text_19`, `column_text_20`, `column_text_21`, `column_text_22`, `column_text_23`, `column_text_24`, `column_text_25`, `column_text_26`, `column_text_27`, `column_text_28`, `column_text_29`, `column_text_30`, `column_text_31`, `column_text_32`, `column_text_33`, `column_text_34`, `column_text_35`, `column_text_36`, `column_text_37`, `column_text_38`, `column_text_39`, `column_text_40`, `column_text_41`, `column_text_42`, `column_text_43`, `column_text_44`, `column_text_45`, `column_text_46`, `column_text_47`, `column_text_48`, `column_text_49`, `column_text_50`, `column_text_51`, `column_text_52`, `column_text_53`, `column_text_54`, `column_text_55`, `column_text_56`, `column_text_57`, `column_text_58`, `column_text_59`, `column_text_60`, `column_text_61`, `column_text_62`, `column_text_63`, `column_integer_01`, `column_integer_02`, `column_integer_03`, `column_integer_04`, `column_integer_05`, `column_integer_06`, `column_integer_07`, `column_integer_08`, `column_integer_09`, `column_integer_10`, `column_integer_11`, `column_integer_12`, `column_integer_13`, `column_integer_14`, `column_integer_15`, `column_integer_16`, `column_integer_17`, `column_integer_18`, `column_integer_19`, `column_integer_20`, `column_integer_21`, `column_integer_22`, `column_integer_23`, `column_integer_24`, `column_integer_25`, `column_integer_26`, `column_integer_27`, `column_integer_28`, `column_integer_29`, `column_integer_30`, `column_integer_31`, `column_integer_32`, `column_integer_33`, `column_integer_34`) VALUES (nullif(?,0), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DataSource value) {
                // Binds all 100 parameters through the same helper as the replacing insert and the
                // update, so a change to the column mapping is made once, in bindAll.
                bindAll(stmt, value);
            }
        };
        // Second insert adapter. Its bind is identical to the first, so only the SQL decides how a
        // clash is handled.
        this.__insertionAdapterOfDataSource_1 = new EntityInsertionAdapter<DataSource>(__db) {
            @Override
            public String createQuery() {
                // Same columns and placeholders as the plain insert; only the conflict clause
                // differs, so the two strings must be changed together.
                return "INSERT OR REPLACE INTO `DataSource` (`column_id`, `column_type`, `column_time`, `column_text_01`, `column_text_02`, `column_text_03`, `column_text_04`, `column_text_05`, `column_text_06`, `column_text_07`, `column_text_08`, `column_text_09`, `column_text_10`, `column_text_11`, `column_text_12`, `column_text_13`, `column_text_14`, `column_text_15`, `column_text_16`, `column_text_17`, `column_text_18`, `column_text_19`, `column_text_20`, `column_text_21`, `column_text_22`, `column_text_23`, `column_text_24`, `column_text_25`, `column_text_26`, `column_text_27`, `column_text_28`, `column_text_29`, `column_text_30`, `column_text_31`, `column_text_32`, `column_text_33`, `column_text_34`, `column_text_35`, `column_text_36`, `column_text_37`, `column_text_38`, `column_text_39`, `column_text_40`, `column_text_41`, `column_text_42`, `column_text_43`, `column_text_44`, `column_text_45`, `column_text_46`, `column_text_47`, `column_text_48`, `column_text_49`, `column_text_50`, `column_text_51`, `column_text_52`, `column_text_53`, `column_text_54`, `column_text_55`, `column_text_56`, `column_text_57`, `column_text_58`, `column_text_59`, `column_text_60`, `column_text_61`, `column_text_62`, `column_text_63`, `column_integer_01`, `column_integer_02`, `column_integer_03`, `column_integer_04`, `column_integer_05`, `column_integer_06`, `column_integer_07`, `column_integer_08`, `column_integer_09`, `column_integer_10`, `column_integer_11`, `column_integer_12`, `column_integer_13`, `column_integer_14`, `column_integer_15`, `column_integer_16`, `column_integer_17`, `column_integer_18`, `column_integer_19`, `column_integer_20`, `column_integer_21`, `column_integer_22`, `column_integer_23`, `column_integer_24`, `column_integer_25`, `column_integer_26`, `column_integer_27`, `column_integer_28`, `column_integer_29`, `column_integer_30`, `column_integer_31`, `column_integer_32`, `column_integer_33`, `column_integer_34`) VALUES (nullif(?,0), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DataSource value) {
                bindAll(stmt, value);
            }
        };
        // Bound by the same key chain as bindAll's parameter 1, so delete finds the row that an
        // insert or update wrote with that key.
        this.__deletionAdapterOfDataSource = new EntityDeletionOrUpdateAdapter<DataSource>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `DataSource` WHERE `column_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DataSource value) {
                // The key chain uses columnInteger23 first, then columnId, then id, each only when
                // the one before is 0. Example: 0, 7, 5 gives 7, and 12, 7, 5 gives 12. An entity
                // whose three fields are all 0 binds 0 and removes no row unless one has column_id
                // 0.
                stmt.bindLong(1, pick(value.columnInteger23, pick(value.columnId, value.id)));
            }
        };
        this.__updateAdapterOfDataSource = new EntityDeletionOrUpdateAdapter<DataSource>(__db) {
            @Override
            public String createQuery() {
                // Parameters 1 to 100 set the columns in the same order as the insert, and
                // parameter 101 is the WHERE key, so the SET list and bindAll must stay aligned.
                return "UPDATE OR ABORT `DataSource` SET `column_id` = ?, `column_type` = ?, `column_time` = ?, `column_text_01` = ?, `column_text_02` = ?, `column_text_03` = ?, `column_text_04` = ?, `column_text_05` = ?, `column_text_06` = ?, `column_text_07` = ?, `column_text_08` = ?, `column_text_09` = ?, `column_text_10` = ?, `column_text_11` = ?, `column_text_12` = ?, `column_text_13` = ?, `column_text_14` = ?, `column_text_15` = ?, `column_text_16` = ?, `column_text_17` = ?, `column_text_18` = ?, `column_text_19` = ?, `column_text_20` = ?, `column_text_21` = ?, `column_text_22` = ?, `column_text_23` = ?, `column_text_24` = ?, `column_text_25` = ?, `column_text_26` = ?, `column_text_27` = ?, `column_text_28` = ?, `column_text_29` = ?, `column_text_30` = ?, `column_text_31` = ?, `column_text_32` = ?, `column_text_33` = ?, `column_text_34` = ?, `column_text_35` = ?, `column_text_36` = ?, `column_text_37` = ?, `column_text_38` = ?, `column_text_39` = ?, `column_text_40` = ?, `column_text_41` = ?, `column_text_42` = ?, `column_text_43` = ?, `column_text_44` = ?, `column_text_45` = ?, `column_text_46` = ?, `column_text_47` = ?, `column_text_48` = ?, `column_text_49` = ?, `column_text_50` = ?, `column_text_51` = ?, `column_text_52` = ?, `column_text_53` = ?, `column_text_54` = ?, `column_text_55` = ?, `column_text_56` = ?, `column_text_57` = ?, `column_text_58` = ?, `column_text_59` = ?, `column_text_60` = ?, `column_text_61` = ?, `column_text_62` = ?, `column_text_63` = ?, `column_integer_01` = ?, `column_integer_02` = ?, `column_integer_03` = ?, `column_integer_04` = ?, `column_integer_05` = ?, `column_integer_06` = ?, `column_integer_07` = ?, `column_integer_08` = ?, `column_integer_09` = ?, `column_integer_10` = ?, `column_integer_11` = ?, `column_integer_12` = ?, `column_integer_13` = ?, `column_integer_14` = ?, `column_integer_15` = ?, `column_integer_16` = ?, `column_integer_17` = ?, `column_integer_18` = ?, `column_integer_19` = ?, `column_integer_20` = ?, `column_integer_21` = ?, `column_integer_22` = ?, `column_integer_23` = ?, `column_integer_24` = ?, `column_integer_25` = ?, `column_integer_26` = ?, `column_integer_27` = ?, `column_integer_28` = ?, `column_integer_29` = ?, `column_integer_30` = ?, `column_integer_31` = ?, `column_integer_32` = ?, `column_integer_33` = ?, `column_integer_34` = ? WHERE `column_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DataSource value) {
                bindAll(stmt, value);
                // The WHERE key uses the same chain as parameter 1, so the row is matched by the
                // key it keeps. An entity with no nonzero key matches no row unless one has
                // column_id 0, and updateAll counts 0 for it.
                stmt.bindLong(101, pick(value.columnInteger23, pick(value.columnId, value.id)));
            }
        };
    }

    /**
     * Fills parameters 1 to 100 from an entity. Each text column takes its camel field when not
     * null, else a fallback. Each integer column takes its camel field when not 0, else a
     * fallback. The fallback is the snake field for the columns that have one; otherwise it is
     * null for text, which binds NULL, or 0 for integers.
     */
    static void bindAll(SupportSQLiteStatement stmt, DataSource value) {
        // For column_id, see the key chain on the delete adapter. The insert's nullif then turns a
        // final 0 into NULL.
        stmt.bindLong(1, pick(value.columnInteger23, pick(value.columnId, value.id)));
        // column_type takes columnText28, else columnType, else column_type. Example: columnText28
        // null and columnType "A" binds "A".
        bindText(stmt, 2, value.columnText28, value.columnType != null ? value.columnType : value.column_type);
        // column_time takes columnInteger24, else columnTime, else column_time, passing over each
        // one while it is 0. Example: 0, 0 and 1000 bind 1000, and three zeros bind 0, not NULL.
        stmt.bindLong(3, pick(value.columnInteger24, pick(value.columnTime, value.column_time)));
        // Columns 01 to 08 have both field names, so readRow fills both and either one can carry
        // the value on write.
        bindText(stmt, 4, value.columnText01, value.column_text_01);
        bindText(stmt, 5, value.columnText02, value.column_text_02);
        bindText(stmt, 6, value.columnText03, value.column_text_03);
        bindText(stmt, 7, value.columnText04, value.column_text_04);
        bindText(stmt, 8, value.columnText05, value.column_text_05);
        bindText(stmt, 9, value.columnText06, value.column_text_06);
        bindText(stmt, 10, value.columnText07, value.column_text_07);
        bindText(stmt, 11, value.columnText08, value.column_text_08);
        // Here the columns without a snake field begin: only the camel field is read, and a null
        // binds NULL.
        bindText(stmt, 12, value.columnText09, null);
        bindText(stmt, 13, value.columnText10, null);
        bindText(stmt, 14, value.columnText11, null);
        bindText(stmt, 15, value.columnText12, value.column_text_12);
        bindText(stmt, 16, value.columnText13, value.column_text_13);
        bindText(stmt, 17, value.columnText14, null);
        bindText(stmt, 18, value.columnText15, null);
        bindText(stmt, 19, value.columnText16, null);
        bindText(stmt, 20, value.columnText17, null);
        bindText(stmt, 21, value.columnText18, null);
        bindText(stmt, 22, value.columnText19, null);
        bindText(stmt, 23, value.columnText20, null);
        bindText(stmt, 24, value.columnText21, null);
        bindText(stmt, 25, value.columnText22, null);
        bindText(stmt, 26, value.columnText23, null);
        bindText(stmt, 27, value.columnText24, null);
        bindText(stmt, 28, value.columnText25, null);
        bindText(stmt, 29, value.columnText26, null);
        bindText(stmt, 30, value.columnText27, null);
        // column_text_28 takes columnType, the field readRow fills from this column, so a row read
        // and written back keeps its value here.
        bindText(stmt, 31, value.columnType, null);
        bindText(stmt, 32, value.columnText29, null);
        // Columns 30 to 32 again have a snake fallback, like 01 to 08, 12 and 13.
        bindText(stmt, 33, value.columnText30, value.column_text_30);
        bindText(stmt, 34, value.columnText31, value.column_text_31);
        bindText(stmt, 35, value.columnText32, value.column_text_32);
        bindText(stmt, 36, value.columnText33, null);
        bindText(stmt, 37, value.columnText34, null);
        bindText(stmt, 38, value.columnText35, null);
        bindText(stmt, 39, value.columnText36, null);
        bindText(stmt, 40, value.columnText37, null);
        bindText(stmt, 41, value.columnText38, null);
        bindText(stmt, 42, value.columnText39, null);
        bindText(stmt, 43, value.columnText40, null);
        bindText(stmt, 44, value.columnText41, null);
        bindText(stmt, 45, value.columnText42, null);
        bindText(stmt, 46, value.columnText43, null);
        bindText(stmt, 47, value.columnText44, null);
        bindText(stmt, 48, value.columnText45, null);
        bindText(stmt, 49, value.columnText46, null);
        bindText(stmt, 50, value.columnText47, null);
        bindText(stmt, 51, value.columnText48, null);
        bindText(stmt, 52, value.columnText49, null);
        bindText(stmt, 53, value.columnText50, null);
        bindText(stmt, 54, value.columnText51, null);
        bindText(stmt, 55, value.columnText52, null);
        bindText(stmt, 56, value.columnText53, null);
        bindText(stmt, 57, value.columnText54, null);
        bindText(stmt, 58, value.columnText55, null);
        bindText(stmt, 59, value.columnText56, null);
        bindText(stmt, 60, value.columnText57, null);
        bindText(stmt, 61, value.columnText58, null);
        bindText(stmt, 62, value.columnText59, null);
        bindText(stmt, 63, value.columnText60, null);
        bindText(stmt, 64, value.columnText61, null);
        bindText(stmt, 65, value.columnText62, null);
        bindText(stmt, 66, value.columnText63, null);
        // column_integer_01 is the first integer column with a snake fallback; the only other one
        // is column_integer_30.
        stmt.bindLong(67, pick(value.columnInteger01, value.column_integer_01));
        // Integer columns without a snake field pass 0 as the fallback, so the camel value is
        // bound as it is, 0 included. An integer column that is never set is stored as 0, not as
        // NULL.
        stmt.bindLong(68, pick(value.columnInteger02, 0));
        stmt.bindLong(69, pick(value.columnInteger03, 0));
        stmt.bindLong(70, pick(value.columnInteger04, 0));
        stmt.bindLong(71, pick(value.columnInteger05, 0));
        stmt.bindLong(72, pick(value.columnInteger06, 0));
        stmt.bindLong(73, pick(value.columnInteger07, 0));
        stmt.bindLong(74, pick(value.columnInteger08, 0));
        stmt.bindLong(75, pick(value.columnInteger09, 0));
        stmt.bindLong(76, pick(value.columnInteger10, 0));
        stmt.bindLong(77, pick(value.columnInteger11, 0));
        stmt.bindLong(78, pick(value.columnInteger12, 0));
        stmt.bindLong(79, pick(value.columnInteger13, 0));
        stmt.bindLong(80, pick(value.columnInteger14, 0));
        stmt.bindLong(81, pick(value.columnInteger15, 0));
        stmt.bindLong(82, pick(value.columnInteger16, 0));
        stmt.bindLong(83, pick(value.columnInteger17, 0));
        stmt.bindLong(84, pick(value.columnInteger18, 0));
        stmt.bindLong(85, pick(value.columnInteger19, 0));
        stmt.bindLong(86, pick(value.columnInteger20, 0));
        stmt.bindLong(87, pick(value.columnInteger21, 0));
        stmt.bindLong(88, pick(value.columnInteger22, 0));
        // column_integer_23 and column_integer_24 take columnId and columnTime, the fields readRow
        // fills from these columns, so their values survive a read and a write back.
        stmt.bindLong(89, pick(value.columnId, 0));
        // Example: columnTime 1000 binds 1000 here, and also at parameter 3 when columnInteger24
        // is 0.
        stmt.bindLong(90, pick(value.columnTime, 0));
        stmt.bindLong(91, pick(value.columnInteger25, 0));
        stmt.bindLong(92, pick(value.columnInteger26, 0));
        stmt.bindLong(93, pick(value.columnInteger27, 0));
        stmt.bindLong(94, pick(value.columnInteger28, 0));
        stmt.bindLong(95, pick(value.columnInteger29, 0));
        stmt.bindLong(96, pick(value.columnInteger30, value.column_integer_30));
        stmt.bindLong(97, pick(value.columnInteger31, 0));
        stmt.bindLong(98, pick(value.columnInteger32, 0));
        stmt.bindLong(99, pick(value.columnInteger33, 0));
        stmt.bindLong(100, pick(value.columnInteger34, 0));
    }

    /**
     * Shared text rule: camel wins when not null, snake is the fallback, and NULL is bound only
     * when both are null. An empty string is not null, so it is bound as it is and hides the snake
     * field.
     */
    static void bindText(SupportSQLiteStatement stmt, int index, String camel, String snake) {
        String text = camel != null ? camel : snake;
        if (text == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, text);
        }
    }

    /**
     * Shared integer rule: 0 means unset, so the snake value is used whenever the camel value is
     * 0. Because 0 is the signal, a camel field holding 0 leaves a nonzero snake field in charge.
     * Example: pick(0, 9) is 9 and pick(4, 9) is 4.
     */
    static long pick(long camel, long snake) {
        return camel != 0 ? camel : snake;
    }

    /**
     * Inserts the whole collection in one transaction and returns the new row ids in the
     * collection's order. An empty collection returns an empty list.
     */
    @Override
    public List<Long> insertAll(final Collection<DataSource> entities) {
        // Room's guard against running this blocking call inside a coroutine that holds a
        // suspending transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            List<Long> _result = __insertionAdapterOfDataSource.insertAndReturnIdsList(entities);
            // Marked successful only after every row went in. If an insert throws, this step is
            // skipped and endTransaction in finally rolls back every row of the batch.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Writes the collection with the replacing insert in one transaction, so rows with an existing
     * key are overwritten and the rest are added. No ids are returned.
     */
    @Override
    public void save(final Collection<DataSource> entities) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Runs the statement once per entity, so a failure on one entity throws and rolls back
            // the others.
            __insertionAdapterOfDataSource_1.insert(entities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Updates each entity's row in one transaction and returns how many rows changed in total. An
     * entity whose key matches no row adds 0 rather than failing.
     */
    @Override
    public int updateAll(final Collection<DataSource> entities) {
        __db.assertNotSuspendingTransaction();
        int _total = 0;
        __db.beginTransaction();
        try {
            // handleMultiple runs the update once per entity and sums the changed rows, and adding
            // to 0 gives that sum.
            _total += __updateAdapterOfDataSource.handleMultiple(entities);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Deletes the rows whose column_id matches each entity's key chain, in one transaction, and
     * returns the number removed.
     */
    @Override
    public int deleteAll(final Collection<DataSource> entities) {
        __db.assertNotSuspendingTransaction();
        int _total = 0;
        __db.beginTransaction();
        try {
            // Each delete binds only parameter 1, so the entity's other fields play no part.
            _total += __deletionAdapterOfDataSource.handleMultiple(entities);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Runs any query the caller builds and maps each row with readRow. The query must return every
     * DataSource column under its name, because readRow looks each one up and throws when one is
     * missing.
     */
    @Override
    public List<DataSource> queryAll(final SupportSQLiteQuery query) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, query, false, null);
        try {
            // The list is sized to the cursor's row count up front. No rows gives an empty list,
            // never null.
            final List<DataSource> _result = new ArrayList<DataSource>(_cursor.getCount());
            // The cursor starts before the first row, so each pass of moveToNext reads the next
            // row until none are left.
            while (_cursor.moveToNext()) {
                _result.add(readRow(_cursor));
            }
            return _result;
        } finally {
            // Closed in finally so that a failure in readRow does not leave the cursor open.
            _cursor.close();
        }
    }

    /**
     * Builds one DataSource from the cursor's current row, looking each column up by name. Columns
     * with two field names are copied into both, so code reading either name sees the stored
     * value, while the others fill only their camel field. Text columns keep NULL as null, and
     * integer columns are read with getLong.
     */
    static DataSource readRow(Cursor _cursor) {
        final DataSource _item = new DataSource();
        int _c;
            // CursorUtil.getColumnIndexOrThrow throws when the result has no column of that name,
            // so a query that selects only some columns cannot be read here.
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_id");
            // column_id goes into columnInteger23 and is copied to id. columnInteger23 heads the
            // key chain, so a row that was read deletes and updates by its own key.
            _item.columnInteger23 = _cursor.getLong(_c);
            // Example: a row with column_id 42 gives columnInteger23 = 42 and id = 42, and a later
            // delete binds 42.
            _item.id = _item.columnInteger23;
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_type");
            // column_type goes into columnText28 and column_type, the first and last choices
            // bindAll uses for this column.
            _item.columnText28 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _item.column_type = _item.columnText28;
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_time");
            // column_time goes into columnInteger24 and column_time. columnTime is filled later,
            // from column_integer_24.
            _item.columnInteger24 = _cursor.getLong(_c);
            _item.column_time = _item.columnInteger24;
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_01");
            _item.columnText01 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _item.column_text_01 = _item.columnText01;
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_02");
            _item.columnText02 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _item.column_text_02 = _item.columnText02;
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_03");
            _item.columnText03 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _item.column_text_03 = _item.columnText03;
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_04");
            _item.columnText04 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _item.column_text_04 = _item.columnText04;
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_05");
            _item.columnText05 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _item.column_text_05 = _item.columnText05;
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_06");
            _item.columnText06 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _item.column_text_06 = _item.columnText06;
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_07");
            _item.columnText07 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _item.column_text_07 = _item.columnText07;
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_08");
            _item.columnText08 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _item.column_text_08 = _item.columnText08;
            // column_text_09 to column_text_11 fill only the camel field, as bindAll has no snake
            // fallback for them.
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_09");
            _item.columnText09 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_10");
            _item.columnText10 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_11");
            _item.columnText11 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_12");
            _item.columnText12 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _item.column_text_12 = _item.columnText12;
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_13");
            _item.columnText13 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _item.column_text_13 = _item.columnText13;
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_14");
            _item.columnText14 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_15");
            _item.columnText15 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_16");
            _item.columnText16 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_17");
            _item.columnText17 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_18");
            _item.columnText18 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_19");
            _item.columnText19 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_20");
            _item.columnText20 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_21");
            _item.columnText21 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_22");
            _item.columnText22 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_23");
            _item.columnText23 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_24");
            _item.columnText24 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_25");
            _item.columnText25 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_26");
            _item.columnText26 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_27");
            _item.columnText27 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_28");
            // column_text_28 is read into columnType, not columnText28, which already holds
            // column_type.
            _item.columnType = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_29");
            _item.columnText29 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_30");
            _item.columnText30 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _item.column_text_30 = _item.columnText30;
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_31");
            _item.columnText31 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _item.column_text_31 = _item.columnText31;
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_32");
            _item.columnText32 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _item.column_text_32 = _item.columnText32;
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_33");
            _item.columnText33 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_34");
            _item.columnText34 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_35");
            _item.columnText35 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_36");
            _item.columnText36 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_37");
            _item.columnText37 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_38");
            _item.columnText38 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_39");
            _item.columnText39 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_40");
            _item.columnText40 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_41");
            _item.columnText41 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_42");
            _item.columnText42 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_43");
            _item.columnText43 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_44");
            _item.columnText44 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_45");
            _item.columnText45 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_46");
            _item.columnText46 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_47");
            _item.columnText47 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_48");
            _item.columnText48 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_49");
            _item.columnText49 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_50");
            _item.columnText50 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_51");
            _item.columnText51 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_52");
            _item.columnText52 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_53");
            _item.columnText53 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_54");
            _item.columnText54 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_55");
            _item.columnText55 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_56");
            _item.columnText56 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_57");
            _item.columnText57 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_58");
            _item.columnText58 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_59");
            _item.columnText59 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_60");
            _item.columnText60 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_61");
            _item.columnText61 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_62");
            _item.columnText62 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_text_63");
            _item.columnText63 = _cursor.isNull(_c) ? null : _cursor.getString(_c);
            // column_integer_01 and column_integer_30 are the two integer columns also copied into
            // a snake field.
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_integer_01");
            _item.columnInteger01 = _cursor.getLong(_c);
            _item.column_integer_01 = _item.columnInteger01;
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_integer_02");
            _item.columnInteger02 = _cursor.getLong(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_integer_03");
            _item.columnInteger03 = _cursor.getLong(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_integer_04");
            _item.columnInteger04 = _cursor.getLong(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_integer_05");
            _item.columnInteger05 = _cursor.getLong(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_integer_06");
            _item.columnInteger06 = _cursor.getLong(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_integer_07");
            _item.columnInteger07 = _cursor.getLong(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_integer_08");
            _item.columnInteger08 = _cursor.getLong(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_integer_09");
            _item.columnInteger09 = _cursor.getLong(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_integer_10");
            _item.columnInteger10 = _cursor.getLong(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_integer_11");
            _item.columnInteger11 = _cursor.getLong(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_integer_12");
            _item.columnInteger12 = _cursor.getLong(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_integer_13");
            _item.columnInteger13 = _cursor.getLong(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_integer_14");
            _item.columnInteger14 = _cursor.getLong(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_integer_15");
            _item.columnInteger15 = _cursor.getLong(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_integer_16");
            _item.columnInteger16 = _cursor.getLong(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_integer_17");
            _item.columnInteger17 = _cursor.getLong(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_integer_18");
            _item.columnInteger18 = _cursor.getLong(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_integer_19");
            _item.columnInteger19 = _cursor.getLong(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_integer_20");
            _item.columnInteger20 = _cursor.getLong(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_integer_21");
            _item.columnInteger21 = _cursor.getLong(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_integer_22");
            _item.columnInteger22 = _cursor.getLong(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_integer_23");
            // column_integer_23 is read into columnId and column_integer_24 into columnTime, the
            // same fields bindAll writes back to these columns.
            _item.columnId = _cursor.getLong(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_integer_24");
            _item.columnTime = _cursor.getLong(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_integer_25");
            _item.columnInteger25 = _cursor.getLong(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_integer_26");
            _item.columnInteger26 = _cursor.getLong(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_integer_27");
            _item.columnInteger27 = _cursor.getLong(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_integer_28");
            _item.columnInteger28 = _cursor.getLong(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_integer_29");
            _item.columnInteger29 = _cursor.getLong(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_integer_30");
            _item.columnInteger30 = _cursor.getLong(_c);
            // Copied to the snake field as well, matching the fallback bindAll reads for this
            // column.
            _item.column_integer_30 = _item.columnInteger30;
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_integer_31");
            _item.columnInteger31 = _cursor.getLong(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_integer_32");
            _item.columnInteger32 = _cursor.getLong(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_integer_33");
            _item.columnInteger33 = _cursor.getLong(_c);
            _c = CursorUtil.getColumnIndexOrThrow(_cursor, "column_integer_34");
            // Last column of the table. A column added to the table needs a read here, a parameter
            // in bindAll and a place in all three statements.
            _item.columnInteger34 = _cursor.getLong(_c);
        // Returned even when some columns were NULL; those text fields stay null.
        return _item;
    }

    /**
     * Room's hook for the type converters this DAO relies on. The empty list means it needs none.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
