/*
 * Abstract Room database exposing one DataSourceDao; DataSourceLite_Impl supplies the concrete
 * schema and DAO.
 */
package com.ixvoro.android.kit.tool.sqlite;

import androidx.room.RoomDatabase;

abstract class DataSourceLite extends RoomDatabase {
    public DataSourceLite() {
    }

    public abstract DataSourceDao getDataSourceDao();
}
