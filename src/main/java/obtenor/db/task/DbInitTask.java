/*
 * Startup cleanup that removes finished jobs from the database.
 */
package obtenor.db.task;

import com.ixvoro.android.obtenor.db.ObteNorDatabase;
import entity.FileTarget;
import java.util.ArrayList;
import java.util.List;

/**
 * At start, drops the records of jobs already uploaded, with their file rows.
 */
public class DbInitTask extends DbTask<Integer> {
    public DbInitTask(ObteNorDatabase database) {
        super(database);
    }

    @Override
    public Integer call() {
        // 200 is the state DbUpdateTask writes for an uploaded job.
        List<Long> done = database.getJobRecordDao().findIdsByState(200);
        if (done.isEmpty()) {
            return 0;
        }
        // Collects the ids of every file row that belongs to a finished job, so they can all be
        // deleted in one call.
        List<Long> fileIds = new ArrayList<>();
        for (Long id : done) {
            for (FileTarget target : database.getPushMessageDao().findByRecordId(id)) {
                fileIds.add(target.id);
            }
        }
        if (!fileIds.isEmpty()) {
            // File rows go first, and then their job records. Only database rows are removed here;
            // files on disk are untouched.
            database.getPushMessageDao().deleteByIds(fileIds);
        }
        // Returns whatever deleteByIds reports. It returns 0 early when nothing is finished.
        return database.getJobRecordDao().deleteByIds(done);
    }
}
