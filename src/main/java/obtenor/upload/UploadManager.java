/*
 * Coordinates background uploads: jobs are persisted through a single database thread, queued in a
 * deque, and drained by a submit thread that hands them, singly or in batches, to a thread pool
 * running UploadTask. The uploading flag, switched by the scheduler from network state, gates the
 * submit thread. STS credentials are fetched lazily and shared by all tasks through stsToken under
 * tokenLock. The constructor calls init, which creates the scheduler and executors and queues
 * database initialisation and the loading of stored jobs, so it must run before upload.
 */
package obtenor.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.ixvoro.android.obtenor.db.ObteNorDatabase;

import obtenor.config.UploadConfig;
import obtenor.db.task.DbInitTask;
import obtenor.db.task.DbLoadTask;
import obtenor.db.task.DbSaveTask;
import obtenor.db.task.DbTask;
import obtenor.db.task.DbUpdateTask;
import obtenor.exception.InvalidTokenException;
import obtenor.exception.ShutdownException;
import obtenor.exception.StsFetchException;
import obtenor.upload.model.UploadJob;
import obtenor.upload.model.UploadListener;
import obtenor.upload.model.UploadObject;
import obtenor.upload.model.UploadResult;
import obtenor.util.FileUtils;
import obtenor.util.LogConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class UploadManager {
    public final Context context;
    public final Handler mainHandler;
    public final ObteNorDatabase database;
    /**
     * Drained in FIFO order by the one TransactionThread, so database work runs in submission
     * order, e.g. init before load.
     */
    public final BlockingQueue<DbTask<?>> dbTasks;
    /**
     * New jobs from upload go to the head and jobs restored from the database go to the tail;
     * SubmitThread always takes from the head.
     */
    public final BlockingDeque<UploadJob> pendingJobs;

    public ThreadPoolExecutor syncExecutor;
    public ExecutorService requestExecutor;
    public UploadScheduler scheduler;

    public Thread transactionThread;
    public Thread uploadThread;

    public UploadConfig config;
    public boolean shutdown = false;
    /**
     * Only grows, giving each temporary archive a distinct index for the life of this manager.
     */
    public AtomicInteger tempFileCounter = new AtomicInteger(0);
    /**
     * Read by SubmitThread, which sleeps in 5 second steps while it is false.
     */
    public boolean uploading = false;

    public StsCredentials2 stsToken = null;
    /**
     * While true, ensureStsToken returns false instead of starting another fetch.
     */
    public boolean fetchingToken = false;
    public final Object tokenLock = new Object();

    public UploadManager(Context context, UploadConfig uploadConfig, ObteNorDatabase database) {
        // Holding the application context keeps a long-lived manager from retaining a caller's
        // Activity.
        this.context = context.getApplicationContext();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.database = database;
        this.dbTasks = new LinkedBlockingQueue<>();
        this.pendingJobs = new LinkedBlockingDeque<>();
        init(uploadConfig);
    }

    /**
     * The job is saved to the database before the shutdown check, so even a rejected upload leaves
     * a record; accepted jobs go to the front of the queue.
     */
    public void upload(UploadObject object, UploadListener listener) {
        if (object == null) {
            return;
        }
        UploadJob job = new UploadJob(object, true, listener, this.config);
        submitDbTask(new DbSaveTask(database, job));
        if (shutdown) {
            if (listener != null) {
                listener.onUploadFailure(object, UploadResult.failure("ObteNor is shutdown."));
            }
        } else {
            enqueueJob(job, false);
        }
    }

    public boolean isShutdown() {
        return this.shutdown;
    }

    public UploadConfig getConfig() {
        return this.config;
    }

    /**
     * Queues a status update of -1 with the current time; it runs later on the database thread,
     * not before this returns.
     */
    public void recordFailure(long jobId, UploadResult result) {
        submitDbTask(new DbUpdateTask(database, jobId, -1, new Date(), result));
    }

    /**
     * Same as recordFailure, but with status 200.
     */
    public void recordSuccess(long jobId, UploadResult result) {
        submitDbTask(new DbUpdateTask(database, jobId, 200, new Date(), result));
    }

    // 创建OSS客户端，超时和重试次数由调用方指定
    public OSS createOssClient(StsCredentials2 credentials, int timeoutMills, int retry) {
        // Rejects a missing token or one whose code is not 200, which includes a freshly fetched
        // token the server refused.
        if (credentials == null || !credentials.isValid()) {
            throw new InvalidTokenException();
        }

        //  STS Token方式初始化
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(credentials.credentials);

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(timeoutMills);
        conf.setSocketTimeout(timeoutMills);
        // The same timeout applies to connecting and to socket reads; UploadTask passes the
        // largest per-job value or the config default.
        conf.setMaxErrorRetry(retry);

        // The endpoint comes from the current config, not from the token.
        return new OSSClient(context, config.getEndpoint(), credentialProvider, conf);
    }

    // 同步获取STS token，其它线程等待
    public final boolean ensureStsToken() {
        // 已经存在token时直接返回成功
        OSSFederationToken token = stsToken != null ? stsToken.credentials : null;
        // Expiration is compared in seconds; a token that init has set to 0 fails this check and
        // triggers a fetch.
        if (token != null && token.getExpiration() > System.currentTimeMillis() / 1000L) {
            return true;
        }

        // False here makes waitForStsToken wait on tokenLock rather than fetch.
        if (fetchingToken) {
            return false;
        }

        // 开始尝试获取
        fetchingToken = true;
        int retry = 0;
        // Example: with a retry count of 3, two requests that fail with an IOException leave
        // stsToken unchanged, and a third that returns a body replaces it, ending the loop with
        // retry at 3. A count of 0 skips the loop and throws at once.
        final int totalRetry = config.getRetryCount();
        UploadConfig staticConfig = config;
        // A new token is detected by reference, since requestStsToken stores a fresh object for
        // each response it keeps; its code is not checked, so a refused response also ends the
        // loop.
        StsCredentials2 previousToken = stsToken;
        while (retry < totalRetry) {
            requestStsToken(staticConfig);
            retry++;
            if (stsToken != null && stsToken != previousToken) {
                break;
            }
        }
        // The flag is cleared before the possible throw so a later call can try again.
        fetchingToken = false;
        if (stsToken == null || stsToken == previousToken) {
            throw new StsFetchException("Get STS token failed after " + retry + " times");
        }
        // Requires the caller to hold tokenLock, as waitForStsToken does, otherwise notifyAll
        // throws IllegalMonitorStateException.
        tokenLock.notifyAll();
        return true;
    }

    /**
     * Holds tokenLock for the whole check-and-fetch, so callers run ensureStsToken one at a time.
     * A StsFetchException from it reaches the caller, while an interrupt is printed and the loop
     * continues.
     */
    public StsCredentials2 waitForStsToken() {
        synchronized (tokenLock) {
            while (!ensureStsToken()) {
                try {
                    tokenLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return this.stsToken;
        }
    }

    /**
     * Sets the flag first, then starts a SubmitThread only if none is alive, re-checking inside
     * synchronized(this) so two callers cannot both start one.
     */
    public void startUpload() {
        FileUtils.log("start perform Upload");
        uploading = true;

        if (uploadThread == null || !uploadThread.isAlive()) {
            synchronized (this) {
                if (uploadThread == null || !uploadThread.isAlive()) {
                    uploadThread = new SubmitThread();
                    uploadThread.setPriority(Thread.NORM_PRIORITY);
                    uploadThread.start();
                }
            }
        }
    }

    /**
     * Only clears the flag; the submit thread stays alive and idles until startUpload sets it
     * again.
     */
    public void stopUpload() {
        FileUtils.log("stop perform Upload");
        uploading = false;
    }

    public void postToMain(final Runnable task) {
        // Refuses new main-thread work after shutdown, and the wrapper below re-checks, so work
        // posted earlier is skipped if it runs after shutdown.
        if (shutdown) {
            // 被停止
            throw new ShutdownException();
        }

        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!shutdown) {
                        task.run();
                    }
                }
            });
        }
    }

    /**
     * Returns a path under the cache directory without creating the file. Example: if Temp_0.zip
     * is left from an earlier run, the recursive call advances the index and returns Temp_1.zip.
     */
    public String createTempZipPath() throws IOException {
        File dir = new File(this.context.getCacheDir(), "ObteNorTmp");
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                throw new IOException("Can not create cache dir");
            }
        }
        int index = tempFileCounter.getAndIncrement();
        File file = new File(dir, "Temp_" + index + ".zip");
        if (file.exists()) {
            return createTempZipPath();
        }
        FileUtils.log("TempZipPath=" + file.getPath());
        return file.getPath();
    }

    /**
     * Can be called again with a new config; each call builds a new scheduler and new executors
     * and queues database init and load again.
     */
    public final void init(UploadConfig config) {
        this.config = config;

        // An existing token is marked expired before the rest is set up again with the new
        // config, so the next upload fetches one for it.
        if (stsToken != null) {
            stsToken.credentials.setExpiration(0);
        }

        this.scheduler = new UploadScheduler(this, config);
        this.scheduler.init(context);

        // Runs the UploadTask instances submitted by SubmitThread; its size is the configured
        // thread count.
        this.requestExecutor = Executors.newFixedThreadPool(config.getThreadCount(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "ObteNor-Core");
                return thread;
            }
        });
        this.syncExecutor = new ThreadPoolExecutor(config.getThreadCount(), config.getThreadCount(),
                15L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "ObteNor-Sync");
                return thread;
            }
        });
        // Lets even core threads exit after 15 seconds idle.
        this.syncExecutor.allowCoreThreadTimeOut(true);
        // Init is queued before load, so the FIFO database thread prepares the database before
        // stored jobs are read back into pendingJobs.
        submitDbTask(new DbInitTask(database));
        submitDbTask(new DbLoadTask(database, config));
    }

    /**
     * Queues the task first, then starts a TransactionThread if none is alive, re-checking under
     * synchronized(this) so only one is started at a time.
     */
    public final void submitDbTask(DbTask<?> task) {
        dbTasks.add(task);

        if (transactionThread == null || !transactionThread.isAlive()) {
            synchronized (this) {
                if (transactionThread == null || !transactionThread.isAlive()) {
                    transactionThread = new TransactionThread();
                    transactionThread.start();
                }
            }
        }
    }

    /**
     * Synchronized so queueing and the start or stop decision happen together; every enqueue
     * re-evaluates network conditions through the scheduler.
     */
    public final synchronized void enqueueJob(UploadJob job, boolean isTail) {
        if (isTail) {
            // In strict mode add and addFirst throw when the deque cannot take the job, while
            // offer and offerFirst just return false.
            if (LogConfig.strict) {
                pendingJobs.add(job);
            } else {
                pendingJobs.offer(job);
            }
        } else {
            if (LogConfig.strict) {
                pendingJobs.addFirst(job);
            } else {
                pendingJobs.offerFirst(job);
            }
        }

        if (scheduler.shouldUploadNow()) {
            startUpload();
        } else {
            stopUpload();
        }
    }

    /**
     * Synchronized on the manager, so concurrent fetches run one after another. It returns
     * nothing: it updates stsToken on a response, and on a network error it only logs and leaves
     * stsToken as it was, which ensureStsToken counts as a failed attempt.
     */
    public final synchronized void requestStsToken(UploadConfig uploadConfig) {
        FileUtils.log("starting request STS token");

        Map<String, Object> params = new HashMap<>();
        params.put("appId", uploadConfig.getAppId());
        params.put("user", uploadConfig.getUser());
        params.put("token", uploadConfig.getToken());
        params.put("bucket", uploadConfig.getBucket());
        params.put("endpoint", uploadConfig.getEndpoint());
        // appId, user, token, bucket and endpoint from the given config become query parameters of
        // the STS path.
        String url = FileUtils.buildUrl(uploadConfig.getStsPath(), params);
        try {
            java.net.URL requestUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
            // Only the connect timeout is set here, to 15 seconds.
            connection.setConnectTimeout(15000);

            InputStream is = connection.getInputStream();
            String result = FileUtils.readString(is, "utf-8");

            final StsCredentials2 cred = new StsCredentials2(result);
            FileUtils.log("request STS token success: code=" + cred.code);

            // 设置 token
            if (config.equals(uploadConfig)) {
                // The result is kept only if config still equals the one the request was built
                // from, so a token fetched before init switched configs is dropped.
                stsToken = cred;
            }
        } catch (MalformedURLException e) {
            FileUtils.logError("request STS token failed: ", e);
        } catch (IOException e) {
            FileUtils.logError("request STS token failed: ", e);
        }
    }

    /**
     * The single consumer of dbTasks; running all database work on it serialises that work.
     */
    public final class TransactionThread extends Thread {
        public TransactionThread() {
            super("ObteNor-DatabaseTransaction");
        }

        @SuppressWarnings("all")
        @Override
        public void run() {
            // The loop sees shutdown only after a task finishes, since take blocks while the queue
            // is empty.
            while (!UploadManager.this.shutdown) {
                try {
                    DbTask task = dbTasks.take();
                    Object object = task.call();
                    // Stored jobs returned by DbLoadTask are appended to the tail; this does not
                    // call startUpload, so they wait for the next enqueue or network change.
                    if (task instanceof DbLoadTask) {
                        List<UploadJob> jobs = (List<UploadJob>) object;
                        if (jobs != null) {
                            pendingJobs.addAll(jobs);
                        }
                    }
                } catch (Exception e) {
                    // A failing task is logged and skipped so later tasks still run.
                    FileUtils.logException(e);
                }
            }
        }
    }

    /**
     * The consumer of pendingJobs; it keeps its batch buffer in its own fields, so a replacement
     * thread starts with an empty one.
     */
    public final class SubmitThread extends Thread {

        public List<UploadJob> pendingUploads = new ArrayList<>();
        /**
         * Counts file paths across buffered jobs, not jobs.
         */
        public int pendingSize = 0;

        public SubmitThread() {
            super("ObteNor-SubmitRequest");
        }

        @Override
        public void run() {
            while (!UploadManager.this.shutdown) {
                try {
                    // Polls every 5 seconds rather than waiting on a signal, so a restart of
                    // uploading can take up to that long to be noticed.
                    while (!uploading) {
                        sleep(5000L);
                    }

                    // Blocks until a job arrives; a batchable job below the threshold stays
                    // buffered until further jobs arrive.
                    final UploadJob job = pendingJobs.takeFirst();
                    if (!job.isBatchable()) {
                        // 不需要批量上传的直接单独起上传任务
                        submitSingle(job);
                    } else {
                        // 批量上传，进行缓存
                        pendingUploads.add(job);
                        pendingSize += job.getFilePaths().size();

                        if (shouldFlush()) {
                            flushBatch();
                        }
                    }
                } catch (Exception e) {
                    FileUtils.logException(e);
                }
            }
        }

        public final boolean shouldFlush() {
            if (pendingUploads.isEmpty()) {
                return false;
            }
            // Example: with batch size 5, a job of 2 files leaves pendingSize at 2 and does not
            // flush; a following job of 3 files brings it to 5 and flushes both together.
            if (pendingSize >= getConfig().getBatchSize()) {
                return true;
            }
            return false;
        }

        /**
         * UploadTask gets a copy because the buffer is cleared right after; after shutdown the
         * batch is dropped without being submitted.
         */
        public final void flushBatch() {
            // 拷贝一份投递到线程池
            FutureTask<UploadResult> task = new FutureTask<UploadResult>(
                    new UploadTask(UploadManager.this, new ArrayList<>(pendingUploads)));
            // 清理工作区
            pendingSize = 0;
            pendingUploads.clear();

            // 投递任务
            if (!isShutdown()) {
                requestExecutor.submit(task);
            }
        }

        /**
         * Wraps one job in its own UploadTask, which is submitted unless the manager is shut down.
         */
        public final void submitSingle(UploadJob job) {
            FutureTask<UploadResult> task = new FutureTask<UploadResult>(
                    new UploadTask(UploadManager.this, Collections.singletonList(job)));
            if (!isShutdown()) {
                requestExecutor.submit(task);
            }
        }
    }

}
