package engine;

import com.bumptech.glide.load.DataSource;
import fetcher.DataFetcher;
import load.Key;

/**
 * Generates a series of {@link DataFetcher}s.
 */
public interface DataFetcherGenerator {

    /**
     * Called when the generator has finished loading data from a {@link DataFetcher}.
     */
    interface FetcherCallback {

        /**
         * On success, passes the key that produced data and the source it came from. Failures go
         * to onDataFetcherFailed with the key that was tried.
         */
        void onDataFetcherReady(
                Key sourceKey,
                Object data,
                DataFetcher<?> fetcher,
                DataSource dataSource,
                Key attemptedKey);

        void reschedule();

        void onDataFetcherFailed(Key attemptedKey, Exception e, DataFetcher<?> fetcher, DataSource dataSource);
    }

    /**
     * Attempts to a single new load and returns true if a load was started and false otherwise.
     */
    boolean startNext();

    /**
     * Attempts to cancel the currently running load.
     */
    void cancel();
}
