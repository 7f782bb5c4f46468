/*
 * Writes a new upload job to the database: first the job record, then one FileTarget row per file,
 * and returns the record's generated id.
 */
package obtenor.db.task;

import com.ixvoro.android.obtenor.db.ObteNorDatabase;
import entity.FileTarget;
import entity.JobRecord;
import java.util.Date;
import obtenor.upload.model.UploadJob;

/**
 * Stores a new job as pending (state 0) with one row per file, and gives the job its row id.
 */
public class DbSaveTask extends DbTask<Long> {
    private final UploadJob job;

    public DbSaveTask(ObteNorDatabase database, UploadJob job) {
        super(database);
        this.job = job;
    }

    @Override
    public Long call() {
        JobRecord record = new JobRecord();
        record.state = 0;
        record.appId = job.getConfig().getAppId();
        record.userId = job.getConfig().getUser();
        record.jobObjectKey = job.getObject().getKey();
        // zipEnabled stores whether the upload object holds several files.
        record.zipEnabled = job.getObject().isMultiple();
        record.requestTimeout = job.getTimeout();
        record.requestMaxErrorRetry = job.getRetryCount();
        record.createTime = new Date();
        record.deleteAfterSuccess = job.getObject().isDeleteAfterUpload() ? 1 : 0;
        // The id must exist before the file rows are written, because each row stores it as
        // recordId.
        long id = database.getJobRecordDao().insert(record);
        // The id is set on the job here, so DbUpdateTask can later find this record.
        job.setId(id);
        for (String path : job.getFilePaths()) {
            FileTarget target = new FileTarget();
            target.path = path;
            target.recordId = id;
            database.getPushMessageDao().insert(target);
        }
        return id;
    }
}
