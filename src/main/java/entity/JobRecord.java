/*
 * Room entity for one upload job. DbSaveTask creates the row, DbLoadTask reads pending rows back,
 * DbUpdateTask writes the outcome and DbInitTask deletes finished rows. The Date fields pass
 * through DateConverter.
 */
package entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;
import java.util.Date;

/**
 * One upload job of the ObteNor uploader; state is 0 while pending, 200 once uploaded and -1
 * after a failure.
 */
@Entity(tableName = "JobRecord")
@TypeConverters(DateConverter.class)
public class JobRecord {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public int state;
    @ColumnInfo(name = "app_id")
    public String appId;
    @ColumnInfo(name = "user_id")
    public String userId;
    @ColumnInfo(name = "job_object_key")
    public String jobObjectKey;
    @ColumnInfo(name = "zip_enabled")
    public boolean zipEnabled;
    @ColumnInfo(name = "request_timeout")
    public int requestTimeout;
    @ColumnInfo(name = "request_max_error_retry")
    public int requestMaxErrorRetry;
    @ColumnInfo(name = "create_time")
    public Date createTime;
    @ColumnInfo(name = "upload_time")
    public Date uploadTime;
    /**
     * DbUpdateTask writes the same value here as in state.
     */
    @ColumnInfo(name = "result_code")
    public int resultCode;
    @ColumnInfo(name = "oss_object_key")
    public String ossObjectKey;
    @ColumnInfo(name = "result_message")
    public String resultMessage;
    @ColumnInfo(name = "delete_after_success")
    public Integer deleteAfterSuccess;
    @ColumnInfo(name = "auto_merge")
    public Integer autoMerge;
    public String tag;
    @ColumnInfo(name = "message_ids")
    public String messageIds;
}
