package com.ixvoro.android.kit.tool.sqlite;

import java.util.Collection;
import java.util.List;

public interface DataSourceDao {

    /**
     * Writes every entity in the collection in one call.
     */
    void insertAll(Collection<DataSource> entities);

    /**
     * Returns the number of rows changed, matched by primary key.
     */
    int updateAll(Collection<DataSource> entities);

    /**
     * Returns how many rows were removed.
     */
    int deleteAll(Collection<DataSource> entities);

    /**
     * Runs a caller-built query and maps each row to a DataSource.
     */
    List<DataSource> queryAll(a2.e_2 query);
}
