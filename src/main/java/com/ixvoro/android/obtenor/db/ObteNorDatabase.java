/*
 * Declares the Room database at schema version 3 over JobRecord, FileTarget and PushMessage, and
 * publishes the ordered migrations that bring version 1 and 2 files up to it. The migrations only
 * add columns and one table, so existing rows are kept. Room applies them only when they are
 * passed to its database builder.
 */
package com.ixvoro.android.obtenor.db;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.db.FileTargetDao;
import app.db.JobRecordDao;
import entity.FileTarget;
import entity.JobRecord;

@Database(entities = {
        JobRecord.class,
        FileTarget.class,
        PushMessage.class,
},
        version = 3, exportSchema = false)
public abstract class ObteNorDatabase extends RoomDatabase {
    // Schema upgrades: 1 -> 2 and 2 -> 3
    public static final Migration[] MIGRATIONS = new Migration[]{
            new Migration(1, 2) {
                @Override
                public void migrate(@NonNull SupportSQLiteDatabase database) {
                    // The new column is a nullable INTEGER, so existing JobRecord rows read it as
                    // null.
                    database.execSQL("ALTER TABLE `JobRecord` ADD COLUMN delete_after_success INTEGER");
                }
            },
            new Migration(2, 3) {
                @Override
                public void migrate(@NonNull SupportSQLiteDatabase database) {
                    // This DDL must match the PushMessage statement in createAllTables exactly, or
                    // schema validation fails on upgraded files.
                    database.execSQL("CREATE TABLE IF NOT EXISTS `PushMessage` (`id` INTEGER NOT NULL, `version` INTEGER NOT NULL, `content` TEXT, `handled` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                    // These columns are added without NOT NULL, which is what lets ALTER TABLE
                    // succeed on a table that already has rows.
                    database.execSQL("ALTER TABLE `JobRecord` ADD COLUMN `auto_merge` INTEGER");
                    database.execSQL("ALTER TABLE `JobRecord` ADD COLUMN `tag` TEXT");
                    database.execSQL("ALTER TABLE `JobRecord` ADD COLUMN `message_ids` TEXT");
                }
            }

    };

    public abstract JobRecordDao getJobRecordDao();

    public abstract FileTargetDao getPushMessageDao();
}
