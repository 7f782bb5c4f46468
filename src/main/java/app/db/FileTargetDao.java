/*
 * Declares the storage operations on FileTarget rows, keyed by row id or record id.
 */
package app.db;

import java.util.List;

import entity.FileTarget;

public interface FileTargetDao {
    long insert(FileTarget fileTarget);

    int deleteByIds(List<Long> ids);

    List<FileTarget> findByRecordId(long recordId);
}
