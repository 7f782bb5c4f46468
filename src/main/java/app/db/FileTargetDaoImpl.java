/*
 * Stores and reads FileTarget rows through a RoomDatabase. The insert and the bulk delete each run
 * inside their own transaction, so a failure rolls the write back. The lookup binds its argument
 * to a pooled query, maps each cursor row to a new FileTarget, and frees the cursor and query in
 * finally. The insertion adapter is built once in the constructor and reused by every insert; the
 * delete adapter and the table-wide delete statement built beside it are not stored.
 */
package app.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.sqlite.db.SupportSQLiteStatement;
import entity.FileTarget;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;

public final class FileTargetDaoImpl implements FileTargetDao {
    /**
     * Shared by every method; each one checks that it is not inside a suspending transaction
     * before touching it.
     */
    public final RoomDatabase __db;

    public final EntityInsertionAdapter<FileTarget> __insertionAdapterOfFileTarget;

    public FileTargetDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfFileTarget = new EntityInsertionAdapter<FileTarget>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a fresh key, while OR
                // ABORT makes an insert fail instead of replacing a row that already has the id:
                // id 0 gets a new key, but an existing id 5 throws.
                return "INSERT OR ABORT INTO `FileTarget` (`id`,`path`,`record_id`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FileTarget value) {
                // Parameter positions 1 to 3 follow the column list in the query above, so the two
                // must change together.
                stmt.bindLong(1, value.id);
                if (value.path == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.path);
                }
                stmt.bindLong(3, value.recordId);
            }
        };
        // Created but not kept
        new EntityDeletionOrUpdateAdapter<FileTarget>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `FileTarget` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FileTarget value) {
                stmt.bindLong(1, value.id);
            }
        };
        // Created but not kept
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM FileTarget";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public long insert(final FileTarget fileTarget) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        long r1;
        try {
            // setTransactionSuccessful is reached only if the insert did not throw; endTransaction
            // in finally then commits, or rolls back when that call was skipped.
            r1 = this.__insertionAdapterOfFileTarget.insertAndReturnId(fileTarget);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
        return r1;
    }


    @Override
    public int deleteByIds(List<Long> ids) {
        this.__db.assertNotSuspendingTransaction();
        StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
        // One placeholder is appended per id, so ids [3, 7] give DELETE FROM FileTarget WHERE id
        // in (?,?).
        _stringBuilder.append("DELETE FROM FileTarget WHERE id in (");
        final int _inputSize = ids.size();
        androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = this.__db.compileStatement(_sql);
        int _argIndex = 1;
        for (final Long _item : ids) {
            // A null element is bound as NULL, which no id equals in an IN test, so it deletes
            // nothing.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        this.__db.beginTransaction();
        try {
            // Returns the number of rows actually deleted, which is smaller than the list size
            // when some ids have no row.
            final int _result = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public List<FileTarget> findByRecordId(long recordId) {
        final String _sql = "SELECT * FROM FileTarget WHERE FileTarget.record_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, recordId);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.__db, _statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop; a missing column
            // throws instead of reading the wrong field.
            final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfRecordId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
            // Sized from the row count; no matching rows yield an empty list, never null.
            final List<FileTarget> _result = new ArrayList<FileTarget>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final FileTarget _item;
                _item = new FileTarget();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfPath)) {
                    _item.path = null;
                } else {
                    _item.path = _cursor.getString(_cursorIndexOfPath);
                }
                _item.recordId = _cursor.getLong(_cursorIndexOfRecordId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
