/*
 * Pool job for one input slice: call() wraps a BatchInvoker for this task in the processor's
 * callSafely, so processBatch runs inside that wrapper.
 */
package app.kit;

import java.util.List;
import java.util.concurrent.Callable;

public class BatchTask<I, O> implements Callable<O> {
    public final BatchProcessor<I, O> processor;
    public final List<I> input;

    public BatchTask(BatchProcessor<I, O> processor, List<I> input) {
        this.processor = processor;
        this.input = input;
    }

    @Override
    public O call() {
        return processor.callSafely(new BatchInvoker<I, O>(this));
    }
}
