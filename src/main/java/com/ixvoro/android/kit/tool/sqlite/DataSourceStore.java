/*
 * Keeps one store per database file name over a Room database that allows main-thread queries, and
 * reads and writes rows of the DataSource table through it. Most reads and raw deletes or updates
 * build SQL from a caller's fragment plus positional arguments. Converter-based methods call
 * createEntity on each converter, drop null results and pass the list to the DAO. Rows read back
 * are turned into values with convert. Failures are caught and logged through the shared KitBase
 * core, and callers see 0, false, an empty collection or a pair of nulls instead of an exception.
 */
package com.ixvoro.android.kit.tool.sqlite;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.util.Pair;
import androidx.room.Room;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.kit.KitBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public final class DataSourceStore {

    /**
     * Cache of stores keyed by database file name; every access in getInstance holds this map's
     * monitor.
     */
    public static final HashMap<String, DataSourceStore> instances = new HashMap<>();

    public static DataSourceStore getDefault() {
        return getInstance(KitBase.getSharedKit().getAppContext(), "DataSourceLite.db");
    }

    /**
     * Returns the cached store for dbFile, building and caching a new one only when none exists or
     * its database is null. When a store is already cached, the passed context is ignored.
     */
    public static DataSourceStore getInstance(Context context, String dbFile) {
        synchronized (instances) {
            DataSourceStore instance = instances.get(dbFile);
            if (instance == null || instance.database == null) {
                instance = new DataSourceStore(context, dbFile);
                instances.put(dbFile, instance);
            }

            return instance;
        }
    }

    public static KitBase coreOf(DataSourceStore dataSourceStore) {
        return dataSourceStore.getCore();
    }

    public final DataSourceLite database;
    /**
     * Monitor held by queryRows, so reads through it run one at a time; count, delete, update and
     * the DAO write methods do not take it.
     */
    public final Object lock = new Object();

    public DataSourceStore(Context context, String dbFile) {
        // The application context is used so the Room database holds no reference to the caller's
        // activity or service.
        database = Room.databaseBuilder(context.getApplicationContext(), DataSourceLite.class, dbFile).allowMainThreadQueries().build();
    }

    public final DataSourceLite getDatabase() {
        return database;
    }

    public final KitBase getCore() {
        return KitBase.getSharedKit();
    }

    /**
     * Binds args in order to the ? placeholders of sql. The statement is compiled on every call.
     */
    public SupportSQLiteStatement compileStatement(String sql, Object... args) {
        SupportSQLiteStatement statement = getDatabase().compileStatement(sql);
        SimpleSQLiteQuery.bind(statement, args);
        return statement;
    }

    /**
     * where is raw SQL appended after WHERE. For example, "kind = ?" with args {"a"} runs "SELECT
     * COUNT(*) FROM DataSource WHERE kind = ?". An empty or null where counts every row. A failure
     * is logged and gives 0, the same as an empty match.
     */
    public long count(String where, Object... args) {
        String sql = "SELECT COUNT(*) FROM DataSource";
        if (!TextUtils.isEmpty(where)) {
            sql += " WHERE " + where;
        }
        long count = 0;
        try {
            count = compileStatement(sql, args).simpleQueryForLong();
        } catch (Throwable e) {
            getCore().logError(e, sql, args);
        }
        return count;
    }

    /**
     * Same WHERE building as count; an empty where deletes every row. True only when at least one
     * row changed; errors give false.
     */
    public boolean delete(String where, Object... args) {
        String sql = "DELETE FROM DataSource";
        if (!TextUtils.isEmpty(where)) {
            sql += " WHERE " + where;
        }
        try {
            return compileStatement(sql, args).executeUpdateDelete() > 0;
        } catch (Throwable e) {
            getCore().logError(e, sql, args);
            return false;
        }
    }

    /**
     * Removes the rows the converters stand for, matched by primary key; true only if at least one
     * row was removed.
     */
    public <T> boolean delete(Collection<? extends DataSourceConverter<T>> computers) {
        if (getCore().isNotEmptyCollection(computers)) {
            try {
                List<DataSource> list = new ArrayList<>();
                for (DataSourceConverter<T> computer : computers) {
                    DataSource entity = computer.createEntity();
                    if (entity != null) {
                        list.add(entity);
                    }
                }
                // The result is true only when the DAO reports more than zero affected rows.
                return getDatabase().getDataSourceDao().deleteAll(list) > 0;
            } catch (Throwable e) {
                getCore().logError(e);
            }
        }
        return false;
    }

    /**
     * True when the collection is non-empty and the DAO's save call returns without throwing; an
     * empty or null collection gives false without touching the DAO.
     */
    public boolean deleteAll(Collection<DataSource> results) {
        try {
            if (getCore().isNotEmptyCollection(results)) {
                getDatabase().getDataSourceDao().save(results);
                return true;
            }
        } catch (Throwable e) {
            getCore().logError(e);
        }
        return false;
    }

    /**
     * Rows are converted one by one through the core's callSafely. A null conversion is logged and
     * that row is left out. The LinkedHashMap keeps query order, and entities that compare equal
     * share one entry. An error in the query or the loop is logged and whatever was collected so
     * far is returned.
     */
    public <T> Map<DataSource, T> queryMap(final DataSourceConverter<T> converter, String where, Object... args) {
        Map<DataSource, T> map = new LinkedHashMap<>();
        try {
            List<DataSource> list = selectRows(where, args);
            for (final DataSource entity : list) {
                T value = getCore().callSafely(new Callable<T>() {
                    @Override
                    public T call() {
                        return converter.convert(entity);
                    }
                });
                if (value != null) {
                    map.put(entity, value);
                } else {
                    String msg = "DataConverter fromDataSource is null";
                    getCore().logMessage(msg, converter);
                }
            }
        } catch (Throwable e) {
            getCore().logError(e, converter, where, args);
        }
        return map;
    }

    /**
     * LIMIT 1 is appended after the caller's fragment, so the fragment may end with ORDER BY but
     * not with its own LIMIT. If no row matches, or the query or the conversion throws, the result
     * is Pair(null, null) and never null itself.
     */
    public <T> Pair<DataSource, T> queryFirst(final DataSourceConverter<T> converter, String where, Object... args) {
        String sql = "SELECT * FROM DataSource";

        if (!TextUtils.isEmpty(where)) {
            sql += " WHERE " + where;
        }

        sql += " LIMIT 1 ";

        try {
            final List<DataSource> list = queryRows(sql, args);
            if (!list.isEmpty()) {
                DataSource entity = list.get(0);
                return Pair.create(entity, converter.convert(entity));
            }
        } catch (Throwable e) {
            getCore().logError(e, converter, sql, where, args);
        }
        return Pair.create(null, null);
    }

    /**
     * Values come out in query order, and rows whose conversion was null are not included.
     */
    public <T> List<T> queryValues(DataSourceConverter<T> converter, String where, Object... args) {
        Map<DataSource, T> map = queryMap(converter, where, args);
        return new ArrayList<>(map.values());
    }

    /**
     * Gives null both when no row matches and when the first row converts to null.
     */
    public <T> T queryValue(DataSourceConverter<T> converter, String where, Object... args) {
        return queryFirst(converter, where, args).second;
    }

    public List<DataSource> selectRows(String where, Object... args) {
        String sql = "SELECT * FROM DataSource";
        if (!TextUtils.isEmpty(where)) {
            sql += " WHERE " + where;
        }
        return queryRows(sql, args);
    }

    /**
     * Runs a full caller-built query under lock. Errors are logged and give a new empty list, so
     * callers can iterate without a null check.
     */
    public final List<DataSource> queryRows(String sql, Object... args) {
        synchronized (lock) {
            try {
                return getDatabase().getDataSourceDao().queryAll(new SimpleSQLiteQuery(sql, args));
            } catch (Throwable e) {
                getCore().logError(e, sql, args);
                return new ArrayList<>();
            }
        }
    }

    /**
     * The callable runs through the core's callSafely inside Room's transaction, so its result is
     * what the transaction returns.
     */
    public <V> V runInTransaction(final Callable<V> callable) {
        return getDatabase().runInTransaction(new Callable<V>() {
            @Override
            public V call() {
                return coreOf(DataSourceStore.this).callSafely(callable);
            }
        });
    }

    /**
     * True only when the DAO returns a non-empty list of inserted row ids. Null entities are
     * skipped, and an empty or null collection returns false without a DAO call.
     */
    public <T> boolean insertAll(Collection<? extends DataSourceConverter<T>> computers) {
        if (getCore().isNotEmptyCollection(computers)) {
            try {
                List<DataSource> list = new ArrayList<>();

                for (DataSourceConverter<T> computer : computers) {
                    DataSource entity = computer.createEntity();
                    if (entity != null) {
                        list.add(entity);
                    }
                }

                return getDatabase().getDataSourceDao().insertAll(list).size() > 0;
            } catch (Throwable e) {
                getCore().logError(e);
            }
        }
        return false;
    }

    @SuppressWarnings("UnusedReturnValue")
    public <T> boolean insertAll(DataSourceConverter<T>... r_computers) {
        return insertAll(Arrays.asList(r_computers));
    }

    @SuppressWarnings("UnusedReturnValue")
    public <T> Map<DataSource, T> saveAll(Collection<? extends DataSourceConverter<T>> computers) {
        // Filled with each non-null entity and its converter cast to T. It is returned only when
        // deleteAll reports success; otherwise, or on an error, it is cleared, so an empty map
        // signals failure.
        Map<DataSource, T> outerMap = new LinkedHashMap<>();

        if (getCore().isEmptyCollection(computers)) {
            return outerMap;
        }

        try {
            for (DataSourceConverter<T> dataConverter : computers) {
                DataSource entity = dataConverter.createEntity();
                if (entity != null) {
                    // each entity maps to the converter that produced it
                    outerMap.put(entity, (T) dataConverter);
                }
            }

            if (deleteAll(outerMap.keySet())) {
                return outerMap;
            }
        } catch (Throwable e) {
            getCore().logError(e);
        }

        outerMap.clear();

        return outerMap;
    }

    @SuppressWarnings({"ConstantConditions", "UnusedReturnValue"})
    public <T> Map<DataSource, T> saveAll(DataSourceConverter<T>... r_Computers) {
        return saveAll(Arrays.asList(r_Computers));
    }

    /**
     * Despite its name, where holds the SET clause and any WHERE, e.g. "name = ? WHERE id = ?"
     * becomes "UPDATE DataSource SET name = ? WHERE id = ?". An empty argument leaves no SET
     * clause, so compiling fails, the error is logged and false is returned.
     */
    public boolean update(String where, Object... args) {
        String sql = "UPDATE DataSource";
        if (!TextUtils.isEmpty(where)) {
            sql += " SET " + where;
        }
        try {
            return compileStatement(sql, args).executeUpdateDelete() > 0;
        } catch (Throwable e) {
            getCore().logError(e, sql, args);
            return false;
        }
    }

    public <T> boolean updateAll(Collection<? extends DataSourceConverter<T>> computers) {
        if (getCore().isNotEmptyCollection(computers)) {
            try {
                List<DataSource> list = new ArrayList<>();

                for (DataSourceConverter<T> computer : computers) {
                    DataSource entity = computer.createEntity();
                    if (entity != null) {
                        list.add(entity);
                    }
                }

                // As with insertAll, null entities are skipped and true needs at least one updated
                // row.
                return getDatabase().getDataSourceDao().updateAll(list) > 0;
            } catch (Throwable e) {
                getCore().logError(e);
            }
        }
        return false;
    }

    @SuppressWarnings("UnusedReturnValue")
    public <T> boolean updateAll(DataSourceConverter<T>... r_computers) {
        return updateAll(Arrays.asList(r_computers));
    }
}
