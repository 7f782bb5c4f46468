/*
 * Room entity for one row of the PushMessage table; id is a caller-assigned primary key, since
 * autoGenerate is off.
 */
package com.ixvoro.android.obtenor.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A pushed message kept by the uploader's database (schema version 3); nothing reads it yet.
 */
@Entity(tableName = "PushMessage")
public class PushMessage {
    @PrimaryKey
    public long id;
    public int version;
    public String content;
    public boolean handled;
}
