/*
 * Room entity whose boxed id, left null, is assigned by the database on insert. userid, store and
 * logTime each get their own index.
 */
package com.ixvoro.android.bslog.core.db;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One stored log entry of a user for a log store, with its time and payload.
 */
@Entity(indices = {@Index("userid"), @Index("store"), @Index("logTime")})
public class BSLogItem {
    @PrimaryKey(autoGenerate = true)
    public Long id;
    public String userid;
    public String store;
    public Long logTime;
    public String data;
}
