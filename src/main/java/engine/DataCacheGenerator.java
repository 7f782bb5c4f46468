/*
 * Walks the cache keys in order and looks up a disk-cache file for each key combined with the
 * current signature. It then tries the model loaders for that file until one yields a fetcher with
 * a load path. That fetcher reports back through onDataReady or onLoadFailed, which forward to the
 * callback as a data disk cache source. Each startNext call starts at most one load and resumes
 * where the last one stopped.
 */
package engine;

import java.io.File;
import java.util.List;

import com.bumptech.glide.load.DataSource;
import fetcher.DataFetcher;
import load.Key;
import model.ModelLoader;

/**
 * Generates {@link DataFetcher DataFetchers} using cached {@link File File} data and the
 * {@link ModelLoader ModelLoaders} for the cache file.
 */
public class DataCacheGenerator implements DataFetcherGenerator,
        DataFetcher.DataCallback<Object> {
    public final List<Key> cacheKeys;
    public final DecodeHelper<?> helper;
    public final FetcherCallback callback;

    public int sourceIdIndex = -1;
    public Key sourceKey;
    public List<ModelLoader<File, ?>> modelLoaders;
    public int modelLoaderIndex;
    public volatile ModelLoader.LoadData<?> loadData;
    public File cacheFile;

    public DataCacheGenerator(DecodeHelper<?> helper, FetcherCallback cb) {
        this(helper.getCacheKeys(), helper, cb);
    }

    public DataCacheGenerator(List<Key> cacheKeys, DecodeHelper<?> helper, FetcherCallback callback) {
        this.cacheKeys = cacheKeys;
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public boolean startNext() {
        // A key with no cache file leaves modelLoaders as it was, so the loop moves on. Example,
        // assuming each loader starts: keys A and B, with only B cached and having two loaders.
        // The first call skips A and uses B's first loader, the second uses B's second, and the
        // third passes the end and returns false.
        while (modelLoaders == null || !hasNextModelLoader()) {
            sourceIdIndex++;
            if (sourceIdIndex >= cacheKeys.size()) {
                return false;
            }

            Key sourceId = cacheKeys.get(sourceIdIndex);
            DataCacheKey originalKey = new DataCacheKey(sourceId, helper.getSignature());
            cacheFile = helper.getDiskCache().getFile(originalKey);
            if (cacheFile != null) {
                this.sourceKey = sourceId;
                modelLoaders = helper.getModelLoaders(cacheFile);
                modelLoaderIndex = 0;
            }
        }

        loadData = null;
        boolean started = false;
        while (!started && hasNextModelLoader()) {
            // The index advances before the attempt, so a skipped or started loader is not tried
            // again.
            ModelLoader<File, ?> modelLoader = modelLoaders.get(modelLoaderIndex++);
            loadData =
                    modelLoader.buildLoadData(
                            cacheFile, helper.getWidth(), helper.getHeight(), helper.getOptions());
            if (loadData != null && helper.hasLoadPath(loadData.fetcher.getDataClass())) {
                started = true;
                loadData.fetcher.loadData(helper.getPriority(), this);
            }
        }
        return started;
    }

    public final boolean hasNextModelLoader() {
        return modelLoaderIndex < modelLoaders.size();
    }

    @Override
    public void cancel() {
        ModelLoader.LoadData<?> local = loadData;
        if (local != null) {
            local.fetcher.cancel();
        }
    }

    @Override
    public void onDataReady(Object data) {
        callback.onDataFetcherReady(sourceKey, data, loadData.fetcher, DataSource.DATA_DISK_CACHE, sourceKey);
    }

    @Override
    public void onLoadFailed(Exception e) {
        callback.onDataFetcherFailed(sourceKey, e, loadData.fetcher, DataSource.DATA_DISK_CACHE);
    }
}
