/*
 * Batch access contract for the DataSource table: insert, upsert, update and delete each take a
 * collection, and queryAll runs a caller-built SupportSQLiteQuery and returns the matching rows.
 */
package com.ixvoro.android.kit.tool.sqlite;

import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.Collection;
import java.util.List;

public interface DataSourceDao {

    List<Long> insertAll(Collection<DataSource> entities);

    /**
     * Inserts or replaces every entity, matched by primary key.
     */
    void save(Collection<DataSource> entities);

    int updateAll(Collection<DataSource> entities);

    int deleteAll(Collection<DataSource> entities);

    List<DataSource> queryAll(SupportSQLiteQuery query);
}
