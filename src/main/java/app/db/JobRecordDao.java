/*
 * Declares the JobRecord store: writes, bulk deletion by id, and lookups that return whole records
 * or only ids, filtered by state, owner or upload time.
 */
package app.db;

import java.util.Date;
import java.util.List;

import entity.JobRecord;

public interface JobRecordDao {
    long insert(JobRecord jobRecord);

    void update(JobRecord jobRecord);

    JobRecord findById(long id);

    List<Long> findIdsByStateBefore(int state, Date date);

    List<Long> findIdsByState(int state);

    List<JobRecord> findByAppUserState(String appId, String userId, int state);

    int deleteByIds(List<Long> ids);
}
