/*
 * Maps JobRecord objects to the JobRecord table and back over a RoomDatabase, covering all 17
 * columns in both directions. Insert, update and bulk delete each wrap their statement in a
 * transaction of their own. The queries bind arguments to a pooled RoomSQLiteQuery, walk a cursor
 * and release both in finally. Dates pass through DateConverter on the way in and out, zipEnabled
 * is stored as 0 or 1, and nullable strings and numbers become SQL NULL. The insertion and update
 * adapters are built once in the constructor and reused; the delete adapter and table-wide delete
 * statement built there are not stored.
 */
package app.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import androidx.sqlite.db.SupportSQLiteStatement;
import entity.DateConverter;
import entity.JobRecord;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;

public final class JobRecordDaoImpl implements JobRecordDao {
    /**
     * The database every method runs against; each method calls assertNotSuspendingTransaction on
     * it before its statement.
     */
    public final RoomDatabase __db;

    /**
     * Used only by insert; its query replaces an existing row with the same id rather than
     * failing.
     */
    public final EntityInsertionAdapter<JobRecord> __insertionAdapterOfJobRecord;

    /**
     * Used only by update; it rewrites every column of the row whose id matches the record's id.
     */
    public final EntityDeletionOrUpdateAdapter<JobRecord> __updateAdapterOfJobRecord;

    public JobRecordDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfJobRecord = new EntityInsertionAdapter<JobRecord>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE deletes any row already holding the same id before inserting, and
                // nullif(?, 0) turns an id of 0 into NULL so SQLite picks a new key. Example: a
                // record with id 0 gets a fresh id back, while a record with id 12, when row 12
                // exists, overwrites that row and returns 12.
                return "INSERT OR REPLACE INTO `JobRecord` (`id`,`state`,`app_id`,`user_id`,`job_object_key`,`zip_enabled`,`request_timeout`,`request_max_error_retry`,`create_time`,`upload_time`,`result_code`,`oss_object_key`,`result_message`,`delete_after_success`,`auto_merge`,`tag`,`message_ids`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, JobRecord value) {
                // Positions 1 to 17 follow the column list in the INSERT text, and the update
                // adapter binds the same order. A new column must therefore be added to both
                // queries, both bind methods and both row readers.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.state);
                if (value.appId == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.appId);
                }
                if (value.userId == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.userId);
                }
                if (value.jobObjectKey == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.jobObjectKey);
                }
                // The boolean is stored as 1 or 0; the readers turn any non-zero value back into
                // true.
                final int _tmp = value.zipEnabled?1:0;
                stmt.bindLong(6, _tmp);
                stmt.bindLong(7, value.requestTimeout);
                stmt.bindLong(8, value.requestMaxErrorRetry);
                // DateConverter may return null, in which case NULL is bound and the column stays
                // empty rather than holding a number.
                final Long _tmp_1 = DateConverter.toTimestamp(value.createTime);
                if (_tmp_1 == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindLong(9, _tmp_1);
                }
                // uploadTime is converted the same way; findIdsByStateBefore compares its cutoff
                // against the number stored here.
                final Long _tmp_2 = DateConverter.toTimestamp(value.uploadTime);
                if (_tmp_2 == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindLong(10, _tmp_2);
                }
                // resultCode is bound without a null check, as are state and the two request
                // settings above.
                stmt.bindLong(11, value.resultCode);
                if (value.ossObjectKey == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.ossObjectKey);
                }
                if (value.resultMessage == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.resultMessage);
                }
                // deleteAfterSuccess and autoMerge are nullable numbers: unset binds NULL and set
                // binds the value, so a stored NULL, 0 and 1 stay distinct.
                if (value.deleteAfterSuccess == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindLong(14, value.deleteAfterSuccess);
                }
                if (value.autoMerge == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindLong(15, value.autoMerge);
                }
                if (value.tag == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.tag);
                }
                if (value.messageIds == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.messageIds);
                }
            }
        };
        // Created but not kept
        new EntityDeletionOrUpdateAdapter<JobRecord>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `JobRecord` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, JobRecord value) {
                stmt.bindLong(1, value.id);
            }
        };
        this.__updateAdapterOfJobRecord = new EntityDeletionOrUpdateAdapter<JobRecord>(__db) {
            @Override
            public String createQuery() {
                // The row is chosen by WHERE id = ?, the 18th parameter; if no row has that id,
                // nothing changes and no error is raised. OR ABORT makes a constraint violation
                // undo this statement and throw.
                return "UPDATE OR ABORT `JobRecord` SET `id` = ?,`state` = ?,`app_id` = ?,`user_id` = ?,`job_object_key` = ?,`zip_enabled` = ?,`request_timeout` = ?,`request_max_error_retry` = ?,`create_time` = ?,`upload_time` = ?,`result_code` = ?,`oss_object_key` = ?,`result_message` = ?,`delete_after_success` = ?,`auto_merge` = ?,`tag` = ?,`message_ids` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, JobRecord value) {
                // Parameters 1 to 17 are bound exactly as in the insertion adapter.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.state);
                if (value.appId == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.appId);
                }
                if (value.userId == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.userId);
                }
                if (value.jobObjectKey == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.jobObjectKey);
                }
                final int _tmp = value.zipEnabled?1:0;
                stmt.bindLong(6, _tmp);
                stmt.bindLong(7, value.requestTimeout);
                stmt.bindLong(8, value.requestMaxErrorRetry);
                final Long _tmp_1 = DateConverter.toTimestamp(value.createTime);
                if (_tmp_1 == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindLong(9, _tmp_1);
                }
                final Long _tmp_2 = DateConverter.toTimestamp(value.uploadTime);
                if (_tmp_2 == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindLong(10, _tmp_2);
                }
                stmt.bindLong(11, value.resultCode);
                if (value.ossObjectKey == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.ossObjectKey);
                }
                if (value.resultMessage == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.resultMessage);
                }
                if (value.deleteAfterSuccess == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindLong(14, value.deleteAfterSuccess);
                }
                if (value.autoMerge == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindLong(15, value.autoMerge);
                }
                if (value.tag == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.tag);
                }
                if (value.messageIds == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.messageIds);
                }
                // The WHERE key is the same id bound at position 1, so the id column is rewritten
                // to its own value.
                stmt.bindLong(18, value.id);
            }
        };
        // Created but not kept
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM JobRecord";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }


    @Override
    public void update(final JobRecord job) {
        // Runs the update in its own transaction. The count of changed rows from handle is not
        // passed back, so updating a missing id finishes with no sign to the caller.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__updateAdapterOfJobRecord.handle(job);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public long insert(final JobRecord jobRecord) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        long r1;
        try {
            // insertAndReturnId gives the row id of the inserted or replacing row; the transaction
            // commits only if it returned without throwing.
            r1 = this.__insertionAdapterOfJobRecord.insertAndReturnId(jobRecord);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
        return r1;
    }

    @Override
    public int deleteByIds(List<Long> ids) {
        // The statement is compiled fresh on each call because its text depends on how many ids
        // are passed.
        this.__db.assertNotSuspendingTransaction();
        StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
        // Builds one placeholder per id, so ids [4, 9, 15] give DELETE FROM JobRecord WHERE id in
        // (?,?,?).
        _stringBuilder.append("DELETE FROM JobRecord WHERE id in (");
        final int _inputSize = ids.size();
        androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = this.__db.compileStatement(_sql);
        int _argIndex = 1;
        for (final Long _item : ids) {
            // A null id binds NULL, which matches no row in an IN test.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        // The transaction opens only after all ids are bound, so a failure while binding leaves
        // nothing to roll back.
        this.__db.beginTransaction();
        try {
            // Returns how many rows were deleted, which is less than the list size when some ids
            // were already gone.
            final int _result = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public List<Long> findIdsByStateBefore(int state, Date date) {
        // Rows whose upload_time is NULL never pass the < test, so records without an upload time
        // are left out whatever date is given.
        final String _sql = "SELECT id FROM JobRecord WHERE state = ? AND upload_time < ?";
        // Two arguments: state at position 1 and the converted date at position 2.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, state);
        _argIndex = 2;
        // If the converter gives null, NULL is bound and every comparison with it is unknown, so
        // the result is an empty list.
        final Long _tmp = DateConverter.toTimestamp(date);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp);
        }
        this.__db.assertNotSuspendingTransaction();
        // The cursor is closed and the pooled statement released in finally, even when reading a
        // row throws.
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.__db, _statement, false, null);
        try {
            // Example: state 2 with a cutoff returns the ids of rows in state 2 uploaded strictly
            // before that time; a row uploaded exactly at the cutoff is excluded.
            final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Long _item;
                // Only column 0, id, is selected; a NULL id would be added as a null element
                // rather than skipped.
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getLong(0);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<JobRecord> findByAppUserState(String appId, String userId, int state) {
        // Equality with a bound NULL is never true in SQL, so a null appId or userId returns an
        // empty list, not the rows whose owner is NULL.
        final String _sql = "SELECT * FROM JobRecord WHERE app_id = ? AND user_id = ? AND state = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        // appId goes to position 1, userId to 2 and state to 3, matching the placeholder order in
        // the query.
        if (appId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, appId);
        }
        _argIndex = 2;
        if (userId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userId);
        }
        _argIndex = 3;
        _statement.bindLong(_argIndex, state);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.__db, _statement, false, null);
        try {
            // Indexes are looked up by column name once, so the order in which SELECT * returns
            // columns does not matter; a missing column throws.
            final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfState = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "state");
            final int _cursorIndexOfAppId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
            final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfJobObjectKey = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "job_object_key");
            final int _cursorIndexOfZipEnabled = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "zip_enabled");
            final int _cursorIndexOfRequestTimeout = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "request_timeout");
            final int _cursorIndexOfRequestMaxErrorRetry = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "request_max_error_retry");
            final int _cursorIndexOfCreateTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
            final int _cursorIndexOfUploadTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "upload_time");
            final int _cursorIndexOfResultCode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "result_code");
            final int _cursorIndexOfOssObjectKey = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "oss_object_key");
            final int _cursorIndexOfResultMessage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "result_message");
            final int _cursorIndexOfDeleteAfterSuccess = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "delete_after_success");
            final int _cursorIndexOfAutoMerge = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "auto_merge");
            final int _cursorIndexOfTag = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
            final int _cursorIndexOfMessageIds = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "message_ids");
            // Sized from the row count; no match gives an empty list, never null.
            final List<JobRecord> _result = new ArrayList<JobRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final JobRecord _item;
                _item = new JobRecord();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.state = _cursor.getInt(_cursorIndexOfState);
                if (_cursor.isNull(_cursorIndexOfAppId)) {
                    _item.appId = null;
                } else {
                    _item.appId = _cursor.getString(_cursorIndexOfAppId);
                }
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                    _item.userId = null;
                } else {
                    _item.userId = _cursor.getString(_cursorIndexOfUserId);
                }
                if (_cursor.isNull(_cursorIndexOfJobObjectKey)) {
                    _item.jobObjectKey = null;
                } else {
                    _item.jobObjectKey = _cursor.getString(_cursorIndexOfJobObjectKey);
                }
                // Any non-zero stored value reads as true: 2 becomes true and 0 becomes false.
                final int _tmp = _cursor.getInt(_cursorIndexOfZipEnabled);
                _item.zipEnabled = _tmp != 0;
                _item.requestTimeout = _cursor.getInt(_cursorIndexOfRequestTimeout);
                _item.requestMaxErrorRetry = _cursor.getInt(_cursorIndexOfRequestMaxErrorRetry);
                // A NULL timestamp stays null here and is handed to DateConverter.fromTimestamp as
                // null, instead of being read as 0.
                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfCreateTime)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfCreateTime);
                }
                _item.createTime = DateConverter.fromTimestamp(_tmp_1);
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfUploadTime)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfUploadTime);
                }
                _item.uploadTime = DateConverter.fromTimestamp(_tmp_2);
                _item.resultCode = _cursor.getInt(_cursorIndexOfResultCode);
                if (_cursor.isNull(_cursorIndexOfOssObjectKey)) {
                    _item.ossObjectKey = null;
                } else {
                    _item.ossObjectKey = _cursor.getString(_cursorIndexOfOssObjectKey);
                }
                if (_cursor.isNull(_cursorIndexOfResultMessage)) {
                    _item.resultMessage = null;
                } else {
                    _item.resultMessage = _cursor.getString(_cursorIndexOfResultMessage);
                }
                // Kept null for a NULL column instead of 0, so the unset state written by the
                // adapters survives a round trip.
                if (_cursor.isNull(_cursorIndexOfDeleteAfterSuccess)) {
                    _item.deleteAfterSuccess = null;
                } else {
                    _item.deleteAfterSuccess = _cursor.getInt(_cursorIndexOfDeleteAfterSuccess);
                }
                if (_cursor.isNull(_cursorIndexOfAutoMerge)) {
                    _item.autoMerge = null;
                } else {
                    _item.autoMerge = _cursor.getInt(_cursorIndexOfAutoMerge);
                }
                if (_cursor.isNull(_cursorIndexOfTag)) {
                    _item.tag = null;
                } else {
                    _item.tag = _cursor.getString(_cursorIndexOfTag);
                }
                if (_cursor.isNull(_cursorIndexOfMessageIds)) {
                    _item.messageIds = null;
                } else {
                    _item.messageIds = _cursor.getString(_cursorIndexOfMessageIds);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public JobRecord findById(long id) {
        // Returns the record with this id, or null when no row matches.
        final String _sql = "SELECT * FROM JobRecord WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.__db, _statement, false, null);
        try {
            // The same name-based column lookup and field mapping as in findByAppUserState; the
            // two readers must stay in step when columns change.
            final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfState = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "state");
            final int _cursorIndexOfAppId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
            final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfJobObjectKey = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "job_object_key");
            final int _cursorIndexOfZipEnabled = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "zip_enabled");
            final int _cursorIndexOfRequestTimeout = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "request_timeout");
            final int _cursorIndexOfRequestMaxErrorRetry = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "request_max_error_retry");
            final int _cursorIndexOfCreateTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
            final int _cursorIndexOfUploadTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "upload_time");
            final int _cursorIndexOfResultCode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "result_code");
            final int _cursorIndexOfOssObjectKey = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "oss_object_key");
            final int _cursorIndexOfResultMessage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "result_message");
            final int _cursorIndexOfDeleteAfterSuccess = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "delete_after_success");
            final int _cursorIndexOfAutoMerge = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "auto_merge");
            final int _cursorIndexOfTag = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
            final int _cursorIndexOfMessageIds = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "message_ids");
            final JobRecord _result;
            // Only the first row is read; moveToFirst is false when nothing matches, which leads
            // to the null result below.
            if (_cursor.moveToFirst()) {
                _result = new JobRecord();
                _result.id = _cursor.getLong(_cursorIndexOfId);
                _result.state = _cursor.getInt(_cursorIndexOfState);
                if (_cursor.isNull(_cursorIndexOfAppId)) {
                    _result.appId = null;
                } else {
                    _result.appId = _cursor.getString(_cursorIndexOfAppId);
                }
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                    _result.userId = null;
                } else {
                    _result.userId = _cursor.getString(_cursorIndexOfUserId);
                }
                if (_cursor.isNull(_cursorIndexOfJobObjectKey)) {
                    _result.jobObjectKey = null;
                } else {
                    _result.jobObjectKey = _cursor.getString(_cursorIndexOfJobObjectKey);
                }
                final int _tmp = _cursor.getInt(_cursorIndexOfZipEnabled);
                _result.zipEnabled = _tmp != 0;
                _result.requestTimeout = _cursor.getInt(_cursorIndexOfRequestTimeout);
                _result.requestMaxErrorRetry = _cursor.getInt(_cursorIndexOfRequestMaxErrorRetry);
                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfCreateTime)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfCreateTime);
                }
                _result.createTime = DateConverter.fromTimestamp(_tmp_1);
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfUploadTime)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfUploadTime);
                }
                _result.uploadTime = DateConverter.fromTimestamp(_tmp_2);
                _result.resultCode = _cursor.getInt(_cursorIndexOfResultCode);
                if (_cursor.isNull(_cursorIndexOfOssObjectKey)) {
                    _result.ossObjectKey = null;
                } else {
                    _result.ossObjectKey = _cursor.getString(_cursorIndexOfOssObjectKey);
                }
                if (_cursor.isNull(_cursorIndexOfResultMessage)) {
                    _result.resultMessage = null;
                } else {
                    _result.resultMessage = _cursor.getString(_cursorIndexOfResultMessage);
                }
                if (_cursor.isNull(_cursorIndexOfDeleteAfterSuccess)) {
                    _result.deleteAfterSuccess = null;
                } else {
                    _result.deleteAfterSuccess = _cursor.getInt(_cursorIndexOfDeleteAfterSuccess);
                }
                if (_cursor.isNull(_cursorIndexOfAutoMerge)) {
                    _result.autoMerge = null;
                } else {
                    _result.autoMerge = _cursor.getInt(_cursorIndexOfAutoMerge);
                }
                if (_cursor.isNull(_cursorIndexOfTag)) {
                    _result.tag = null;
                } else {
                    _result.tag = _cursor.getString(_cursorIndexOfTag);
                }
                if (_cursor.isNull(_cursorIndexOfMessageIds)) {
                    _result.messageIds = null;
                } else {
                    _result.messageIds = _cursor.getString(_cursorIndexOfMessageIds);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<Long> findIdsByState(int state) {
        // The same id scan as findIdsByStateBefore without the upload_time cutoff, so every record
        // in the state is returned.
        final String _sql = "SELECT id FROM JobRecord WHERE state = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, state);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.__db, _statement, false, null);
        try {
            final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Long _item;
                // A NULL id is added as a null element, as in findIdsByStateBefore.
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getLong(0);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
