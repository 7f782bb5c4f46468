/*
 * Splits the inputs into fixed-size batches, runs the subclass's processBatch on each in a fixed
 * thread pool and collects one result per batch. process() drives it: submitBatches wraps each
 * slice in a BatchTask, which runs it through BatchInvoker. The futures are then awaited in order
 * and their results added to outputs.
 */
package app.kit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class BatchProcessor<I, O> extends KitBase {

    public final int threadCount;
    public final int batchSize;

    public final List<I> inputs = new ArrayList<>();
    public final List<O> outputs = new ArrayList<>();

    public BatchProcessor(final int threadCount, final int batchSize, List<I> inputs) {
        this.threadCount = threadCount;
        this.batchSize = batchSize;
        if (inputs != null)
            this.inputs.addAll(inputs);
    }

    public final List<Future<O>> submitBatches() {
        final ExecutorService executor = Executors.newFixedThreadPool(threadCount);
        final List<Future<O>> futures = new ArrayList<>();
        // Ceiling division: 10 inputs with batchSize 4 gives 10/4+1 = 3 batches, sliced as [0,4),
        // [4,8) and the remainder [8,10).
        final int batchCount = inputs.size() % batchSize == 0
                ? inputs.size() / batchSize
                : inputs.size() / batchSize + 1;

        for (int i = 0; i < batchCount; i++) {
            final List<I> inputBatch = i == batchCount - 1
                    ? inputs.subList(i * batchSize, inputs.size())
                    : inputs.subList(i * batchSize, (i + 1) * batchSize);
            final BatchTask<I, O> task = new BatchTask<I, O>(this, inputBatch);
            futures.add(executor.submit(task));
        }
        executor.shutdown();
        return futures;
    }

    public abstract O processBatch(List<I> input);

    public final List<O> process() {
        // With no input or a non-positive setting, outputs is returned as it is, without clearing;
        // this also keeps a zero batchSize out of the division in submitBatches.
        if (inputs.isEmpty() || threadCount <= 0 || batchSize <= 0) {
            return outputs;
        }
        outputs.clear();
        callSafely(new Callable<Object>() {
            @Override
            public Object call() {
                final List<Future<O>> futures = submitBatches();
                // Futures are awaited in submission order, so the k-th output belongs to the k-th
                // batch whichever thread finished first.
                for (final Future<O> futureResult : futures) {
                    final O output = callSafely(new Callable<O>() {
                        @Override
                        public O call() throws InterruptedException, ExecutionException {
                            return futureResult.get();
                        }
                    });
                    outputs.add(output);
                }
                return null;
            }
        });
        return outputs;
    }
}
