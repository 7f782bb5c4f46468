package engine;

import java.io.File;

import cache.DiskCache;
import load.Encoder;
import load.Options;

/**
 * Writes data to a cache file.
 *
 * @param <DataType> The type of data that will be written to the cache file.
 */
public class DataCacheWriter<DataType> implements DiskCache.Writer {
    public final Encoder<DataType> serializer;
    public final DataType data;
    public final Options options;

    public DataCacheWriter(Encoder<DataType> serializer, DataType data, Options options) {
        this.serializer = serializer;
        this.data = data;
        this.options = options;
    }

    @Override
    public boolean write(File file) {
        // Returns the encoder's result, so a false from encode reports the cache write as failed.
        return serializer.encode(data, file, options);
    }
}
