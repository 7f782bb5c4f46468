/*
 * Room entity that records one local file path and the JobRecord it belongs to.
 */
package entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One file of an upload job.
 */
@Entity(tableName = "FileTarget")
public class FileTarget {
    /**
     * Room assigns the id on insert while it is still 0.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String path;
    /**
     * Holds the JobRecord id that DbSaveTask writes, and it is the value findByRecordId searches
     * on.
     */
    @ColumnInfo(name = "record_id")
    public long recordId;
}
