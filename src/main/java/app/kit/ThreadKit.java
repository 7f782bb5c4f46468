package app.kit;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread management utility class providing asynchronous execution and task handling.
 * Implements singleton pattern with thread-safe initialization and handles both
 * background task execution and UI thread operations.
 */
public class ThreadKit extends KitBase implements Executor {
    public static volatile ThreadKit sharedInstance;
    public final ThreadPoolExecutor pool;
    public final Object handlerLock;
    public volatile Handler mainHandler;

    public ThreadKit() {
        ThreadFactory threadFactory = new ThreadFactory() {
            private final AtomicInteger counter = new AtomicInteger(1);

            public Thread newThread(Runnable pRunnable) {
                return new Thread(pRunnable, "ExecutorKit #" + counter.getAndIncrement());
            }
        };
        // CallerRunsPolicy is unreachable in practice: with a SynchronousQueue and no thread limit
        // each task that finds no idle thread gets a new one.
        this.pool = new ThreadPoolExecutor(computeThreadCount(2), Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                                           new SynchronousQueue(), threadFactory, new ThreadPoolExecutor.CallerRunsPolicy());
        this.handlerLock = new Object();
    }

    /**
     * Retrieves the shared ThreadKit instance.
     * The shared instance is created lazily and is thread-safe.
     *
     * @return the shared ThreadKit instance.
     */
    public static ThreadKit getSharedThreadKit() {
        // The volatile field makes the unlocked first read see a fully built instance in the
        // double-checked lock.
        if (sharedInstance != null) {
            return sharedInstance;
        }
        synchronized (ThreadKit.class) {
            if (sharedInstance == null) {
                sharedInstance = new ThreadKit();
            }
        }
        return sharedInstance;
    }

    /**
     * Wraps the task in a BlockingResult and returns its result.
     *
     * @param task Task to run
     * @param <T> Return type of the task
     */
    @Override
    public <T> T runTask(Transformer<BlockingResult<T>, Object> task) {
        return new BlockingResult<>(task).get();
    }

    public final int computeThreadCount(int desiredThreadCount) {
        // Example: 4 cores give a cap of 9, so computeThreadCount(5) gives 5 and
        // computeThreadCount(2) gives 2.
        int maxThreadCount = (2 * Runtime.getRuntime().availableProcessors()) + 1;
        return Math.min(maxThreadCount, desiredThreadCount);
    }

    public <I, O> BatchProcessor<I, O> newTaskWithLimits(int minBatchLimit,
                                                         int maxBatchLimit,
                                                         List<I> inputs,
                                                         final Transformer<List<I>, O> q) {
        return new BatchProcessor<I, O>(minBatchLimit, maxBatchLimit, inputs) {

            @Override
            public O processBatch(List<I> pendingInputs) {
                return q.transform(pendingInputs);
            }

        };
    }

    public <I, O> BatchProcessor<I, O> newTask(int maxBatchLimit, List<I> inputs, final Transformer<List<I>, O> q) {
        // The minimum batch limit comes from the thread count, i.e. min(5, 2 x cores + 1).
        return newTaskWithLimits(computeThreadCount(5), maxBatchLimit, inputs, q);
    }

    /**
     * Gets the main thread handler, creating it if necessary.
     * Implements lazy initialization with thread-safe double-check locking.
     *
     * @return Handler for the main thread
     */
    public Handler getMainHandler() {
        if (mainHandler == null) {
            synchronized (handlerLock) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    /**
     * Checks if current thread is the main/UI thread.
     *
     * @return true if running on main thread, false otherwise
     */
    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Executes a task on a shared thread pool.
     *
     * @param task Runnable task to execute
     */
    public void executeOnPool(Runnable task) {
        if (task == null) {
            return;
        }
        // execute() never queues: a task either runs on an idle thread or starts a new one.
        pool.execute(task);
    }

    /**
     * Posts a task to be executed on the background thread pool.
     * Implements Executor interface for standardized thread pool handling.
     *
     * @param command Runnable task to execute
     */
    @Override
    public void execute(Runnable command) {
        executeOnPool(command);
    }

    /**
     * Posts a task to the main thread handler.
     * Alias for postDelayed(task, 0).
     *
     * @param task Runnable task to execute on main thread
     */
    public void post(Runnable task) {
        postDelayed(task, 0);
    }

    /**
     * Posts a task to be executed on the main thread after a delay.
     * If currently on main thread and delay is 0, executes immediately.
     *
     * @param task Runnable task to execute on main thread
     * @param delayMillis Delay in milliseconds before execution
     */
    public void postDelayed(Runnable task, long delayMillis) {
        if (task == null) {
            return;
        }
        // A zero delay on the main thread runs at once and synchronously, so the task finishes
        // before post() returns.
        if (isMainThread() && delayMillis == 0) {
            task.run();
        } else {
            getMainHandler().postDelayed(task, delayMillis);
        }
    }

    /**
     * Runs the callable on the thread pool and posts its result to the returned LiveData.
     *
     * @param callable The Callable task to be executed
     * @param <V> Type of the LiveData value
     * @return A new MutableLiveData instance
     */
    @Override
    public <V> LiveData<V> toLiveData(final Callable<V> callable) {
        final MutableLiveData<V> liveData = new MutableLiveData<>();

        executeOnPool(new Runnable() {
            @Override
            public void run() {
                // Errors from the callable are logged and posted as null, so observers cannot tell
                // failure from a null result.
                V gResult = callSafely(callable);
                // postValue delivers on the main thread, and rapid updates can merge so only the
                // latest value is seen.
                liveData.postValue(gResult);
            }
        });
        return liveData;
    }

    //---------------< Names the callers use for the members above >--------------------------------
    public <V> LiveData<V> runAsync(Callable<V> callable) {
        return toLiveData(callable);
    }

    public Handler getHandler() {
        return getMainHandler();
    }

    public void runOnMainThread(Runnable task) {
        post(task);
    }
}
