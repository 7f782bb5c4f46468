/*
 * Writes an upload outcome into an existing job record and, for a successful job that asked for
 * it, deletes its local files.
 */
package obtenor.db.task;

import com.ixvoro.android.obtenor.db.ObteNorDatabase;
import entity.FileTarget;
import entity.JobRecord;
import java.io.File;
import java.util.Date;
import obtenor.upload.model.UploadResult;

/**
 * Records a job's outcome (200 uploaded, -1 failed); an uploaded job marked delete-after-success
 * has its local files removed.
 */
public class DbUpdateTask extends DbTask<Boolean> {
    private final long jobId;
    private final int state;
    private final Date time;
    private final UploadResult result;

    public DbUpdateTask(ObteNorDatabase database, long jobId, int state, Date time, UploadResult result) {
        super(database);
        this.jobId = jobId;
        this.state = state;
        this.time = time;
        this.result = result;
    }

    @Override
    public Boolean call() {
        JobRecord record = database.getJobRecordDao().findById(jobId);
        if (record == null) {
            // Returns false when the row is missing, for example an id that was never saved.
            // Nothing is written in that case.
            return false;
        }
        record.state = state;
        record.uploadTime = time;
        record.resultCode = state;
        // result must not be null, because both of its values are read here without a check.
        record.ossObjectKey = result.getOssObjectKey();
        record.resultMessage = result.getFailureReason();
        database.getJobRecordDao().update(record);
        // Files are deleted only when the state is 200 and the flag is exactly 1. The file rows
        // remain until DbInitTask removes them along with the finished record.
        if (state == 200 && record.deleteAfterSuccess != null && record.deleteAfterSuccess == 1) {
            for (FileTarget target : database.getPushMessageDao().findByRecordId(jobId)) {
                // The boolean from File.delete is ignored, so a file that cannot be removed does
                // not change the returned true.
                new File(target.path).delete();
            }
        }
        return true;
    }
}
