/*
 * Callable that runs one BatchTask by passing its input slice to the owning processor's
 * processBatch.
 */
package app.kit;

import java.util.concurrent.Callable;

public class BatchInvoker<I, O> implements Callable<O> {

    public final BatchTask<I, O> task;

    public BatchInvoker(BatchTask<I, O> task) {
        this.task = task;
    }

    @Override
    public O call() {
        return task.processor.processBatch(task.input);
    }
}
