/*
 * Base class for the uploader's database tasks. A subclass receives the database through the
 * constructor and does its work in call, returning a typed result.
 */
package obtenor.db.task;

import com.ixvoro.android.obtenor.db.ObteNorDatabase;

/**
 * One unit of database work, run in order on the uploader's transaction thread.
 */
public abstract class DbTask<T> {
    protected final ObteNorDatabase database;

    protected DbTask(ObteNorDatabase database) {
        this.database = database;
    }

    /**
     * Runs synchronously on the calling thread and returns the task's result.
     */
    public abstract T call();
}
