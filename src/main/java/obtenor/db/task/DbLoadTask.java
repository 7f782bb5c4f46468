/*
 * Rebuilds UploadJob objects from pending rows that match the config's app id and user. It reads
 * each record's file rows and gives each job its database id back.
 */
package obtenor.db.task;

import com.ixvoro.android.obtenor.db.ObteNorDatabase;
import entity.FileTarget;
import entity.JobRecord;
import java.util.ArrayList;
import java.util.List;
import obtenor.config.UploadConfig;
import obtenor.upload.model.UploadJob;
import obtenor.upload.model.UploadObject;

/**
 * Loads this app and user's jobs that are still pending (state 0), so they are sent again; they
 * carry no listener.
 */
public class DbLoadTask extends DbTask<List<UploadJob>> {
    private final UploadConfig config;

    public DbLoadTask(ObteNorDatabase database, UploadConfig config) {
        super(database);
        this.config = config;
    }

    @Override
    public List<UploadJob> call() {
        List<UploadJob> jobs = new ArrayList<>();
        for (JobRecord record : database.getJobRecordDao().findByAppUserState(config.getAppId(), config.getUser(), 0)) {
            List<FileTarget> targets = database.getPushMessageDao().findByRecordId(record.id);
            if (targets.isEmpty()) {
                // A record with no file rows is skipped but not deleted, so it stays pending in
                // the table.
                continue;
            }
            UploadObject.Builder builder = new UploadObject.Builder().remotePath(record.jobObjectKey)
                    .deleteAfterUpload(record.deleteAfterSuccess != null && record.deleteAfterSuccess == 1);
            for (FileTarget target : targets) {
                builder.file(target.path);
            }
            UploadJob job = new UploadJob(builder.build(), false, null, config);
            // Reusing the record id lets DbUpdateTask later update this row instead of a fresh one
            // being saved.
            job.setId(record.id);
            jobs.add(job);
        }
        return jobs;
    }
}
