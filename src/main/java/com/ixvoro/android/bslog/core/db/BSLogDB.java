/*
 * Declares a Room database, schema version 1, whose only table holds BSLogItem rows.
 */
package com.ixvoro.android.bslog.core.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {BSLogItem.class},version = 1,exportSchema = false)
public abstract class BSLogDB extends RoomDatabase {
}
