package app.kit;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.LiveData;

import com.ixvoro.android.kit.tool.sqlite.DataSourceStore;

import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.Callable;

public class KitBase extends Application {

    /**
     * Plain HashMap with no locking, so concurrent first calls to getKitInstance can each create
     * and store an instance and the last put wins.
     */
    public static final HashMap<Class<? extends KitBase>, KitBase> instances = new HashMap<>();
    /**
     * Only the field on the shared KitBase is read, through getAppContext(); this field on other
     * kit instances stays unused.
     */
    public Context context = null;

    /**
     * Retrieves the shared instance.
     * The shared instance is created lazily and is thread-safe.
     *
     * @return the shared instance.
     */
    public static KitBase getShared() {
        // The holder class is loaded on first use, and class initialisation guarantees the
        // instance is built once.
        return SharedHolder.getInstance();
    }

    /** Name most callers use for {@link #getShared()}. */
    public static KitBase getSharedKit() {
        return getShared();
    }

    /**
     * This method preserves the context only if it is not already present.
     * The previously stored context remains unchanged.
     *
     * @param context the context.
     */
    public static void initialize(Context context) {
        // First caller wins: later calls with another context are ignored, so pass the application
        // context to avoid holding an Activity.
        if (getShared().getAppContext() == null) {
            getShared().setContext(context);
        }
    }

    //---------------< Public Kit Accessors >--------------------------------------------------------
    public AppHelper getAppHelper() {
        return getKitInstance(AppHelper.class);
    }

    public CryptoHelper getCrypto() {
        return getKitInstance(CryptoHelper.class);
    }

    public DateFormatter getDateFormatter() {
        return getKitInstance(DateFormatter.class);
    }

    public DataCache getDataCache() {
        // Data cache, thread kit, logger and database use their own singletons instead of the
        // instances map.
        return DataCache.getSharedCache();
    }

    public GsonHelper getJsonKit() {
        return getKitInstance(GsonHelper.class);
    }

    public DataSourceStore getDatabase() {
        return DataSourceStore.getDefault();
    }

    public DataSourceStore getDatabaseNamed(Context context, String dbName) {
        return DataSourceStore.getInstance(context, dbName);
    }

    public GenericTypeResolver getTypeResolver() {
        return getKitInstance(GenericTypeResolver.class);
    }

    public ToastHelper getToastKit() {
        return getKitInstance(ToastHelper.class);
    }

    public ThreadKit getThreadKit() {
        return ThreadKit.getSharedThreadKit();
    }

    public LogKit getLogger() {
        return LogKit.getInstance();
    }

    public FileStore getFileStore() {
        return getKitInstance(FileStore.class);
    }

    public IoKit getIoKit() {
        return getKitInstance(IoKit.class);
    }

    public InputMonitor getResourceKit() {
        return getKitInstance(InputMonitor.class);
    }

    public DeviceHelper getDeviceInfo() {
        return getKitInstance(DeviceHelper.class);
    }

    public DrawableHelper getUtilKit() {
        return getKitInstance(DrawableHelper.class);
    }

    public StringHelper getTextCodec() {
        return getKitInstance(StringHelper.class);
    }

    public CrashHandler getCrashHandler() {
        return getKitInstance(CrashHandler.class);
    }

    //---------------< Kit Utilities >---------------------------------------------------------------
    /**
     * Creates a LiveData instance from a Callable task.
     * Executes the callable safely and returns the result as LiveData.
     *
     * @param callable Callable task to execute
     * @param <V> Type of the LiveData value
     * @return LiveData instance with the operation result
     */
    public <V> LiveData<V> toLiveData(Callable<V> callable) {
        return getThreadKit().toLiveData(callable);
    }

    /**
     * Runs a task through the thread kit and returns its result.
     *
     * @param transformer Task to run
     * @param <T> Return type of the task
     * @return Result of the task
     */
    public <T> T runTask(Transformer<BlockingResult<T>, Object> transformer) {
        return getThreadKit().runTask(transformer);
    }

    /**
     * Executes a callable safely with exception handling.
     * Returns default value if exception occurs during execution.
     *
     * @param callable Task to execute safely
     * @param defaultValue Value to return if exception occurs
     * @param <T> Type of the callable result
     * @return Result of callable or default value if exception occurs
     */
    public <T> T callSafelyOr(final Callable<T> callable, final T defaultValue) {
        try {
            // Throwable is caught, so Errors are also logged and swallowed here, not only checked
            // exceptions.
            return callable.call();
        } catch (Throwable e) {
            logError(e);
            return defaultValue;
        }
    }

    /**
     * Executes a callable safely and returns null if exception occurs.
     * Convenience method that calls callSafelyOr with null as default value.
     *
     * @param callable Task to execute safely
     * @param <T> Type of the callable result
     * @return Result of callable or null if exception occurs
     */
    public <T> T callSafely(final Callable<T> callable) {
        return callSafelyOr(callable, null);
    }

    /**
     * Logs an exception together with additional arguments.
     *
     * @param t Throwable to log
     * @param possible Additional context for the error
     * @return Result of the logger
     */
    public String logError(Throwable t, Object... possible) {
        return getLogger().logError(t, possible);
    }

    /**
     * Logs a message built from the given arguments.
     *
     * @param possible The message to log or objects to format into message
     * @return Result of the logger
     */
    public String logMessage(Object... possible) {
        return getLogger().logMessage(possible);
    }

    /**
     * Checks if two objects are equal.
     * Handles null objects and uses equals() method for comparison.
     *
     * @param first First object to compare
     * @param second Second object to compare
     * @return true if objects are equal or both null, false otherwise
     */
    public boolean areEqual(Object first, Object second) {
        // equals() is called on the first argument only, so an asymmetric equals gives different
        // results when the arguments are swapped.
        return isNull(first) ? isNull(second) : first.equals(second);
    }

    /**
     * Checks if a CharSequence is null or empty.
     *
     * @param charSequence The CharSequence to check
     * @return true if null or empty, false otherwise
     */
    public boolean isEmpty(CharSequence charSequence) {
        return charSequence == null || charSequence.length() == 0;
    }

    /**
     * Checks if a Collection is null or empty.
     *
     * @param collection The Collection to check
     * @return true if null or empty, false otherwise
     */
    public boolean isEmptyCollection(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Checks if an array is null or empty.
     *
     * @param array The array to check
     * @return true if null or empty, false otherwise
     */
    public boolean isEmptyArray(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Checks if a CharSequence is not null and not empty.
     *
     * @param charSequence The CharSequence to check
     * @return true if not null and not empty, false otherwise
     */
    public boolean isNotEmpty(CharSequence charSequence) {
        return !isEmpty(charSequence);
    }

    /**
     * Checks if a Collection is not null and not empty.
     *
     * @param collection The Collection to check
     * @return true if not null and not empty, false otherwise
     */
    public boolean isNotEmptyCollection(Collection<?> collection) {
        return !isEmptyCollection(collection);
    }

    /**
     * Checks if an array is not null and not empty.
     *
     * @param array The array to check
     * @return true if not null and not empty, false otherwise
     */
    public boolean isNotEmptyArray(Object[] array) {
        return !isEmptyArray(array);
    }

    /**
     * Checks if an object is not null.
     *
     * @param object The object to check
     * @return true if not null, false otherwise
     */
    public boolean isNotNull(Object object) {
        return !isNull(object);
    }

    /**
     * Checks if an object is null.
     *
     * @param object The object to check
     * @return true if null, false otherwise
     */
    public boolean isNull(Object object) {
        return object == null;
    }

    //---------------< Context and instance utilities >----------------------------------------------
    public final Context resolveContext(Context context) {
        // Null falls back to the shared application context; that can itself be null before
        // initialize() runs.
        return isNull(context) ? getAppContext() : context;
    }

    public final Context getAppContext() {
        // Reads the shared instance, not this, so every kit sees the context set by initialize().
        return getShared().context;
    }

    public final void setContext(final Context context) {
        this.context = context;
    }

    /**
     * Retrieves or creates a single instance of a KitBase subclass.
     * Instances are created lazily and kept in a shared map.
     *
     * @param clazz The Class of the kit to retrieve
     * @param <T> Type parameter extending KitBase
     * @return Shared instance of the requested kit
     * @throws RuntimeException if instance creation fails
     */
    public final <T extends KitBase> T getKitInstance(Class<T> clazz) {
        try {
            KitBase instance = instances.get(clazz);
            if (instance == null) {
                // newInstance() needs a public no-argument constructor; without one the lookup
                // fails with a RuntimeException.
                instance = clazz.newInstance();
                instances.put(clazz, instance);
            }
            // Unchecked cast; it holds because each entry is only stored under its own class key.
            return (T) instance;
        } catch (Exception e) {
            throw new RuntimeException("Cannot create an instance of " + clazz, e);
        }
    }

    //---------------< static holder class >---------------------------------------------------------
    /**
     * Holds the shared KitBase instance.
     */
    public static class SharedHolder {
        public static final KitBase instance = new KitBase();

        public static KitBase getInstance() {
            return instance;
        }
    }

    //---------------< Names the callers use for the members above >--------------------------------
    public <T> T runSync(Callable<T> callable) {
        return callSafely(callable);
    }

    public ThreadKit executor() {
        return getThreadKit();
    }

    public DrawableHelper getDrawableKit() {
        return getUtilKit();
    }

    public DeviceHelper getDeviceKit() {
        return getDeviceInfo();
    }

    public DeviceHelper getClipboard() {
        return getDeviceInfo();
    }

    public AppHelper getAppUtils() {
        return getAppHelper();
    }

    public InputMonitor textUtils() {
        return getResourceKit();
    }

    public FileStore getFileHelper() {
        return getFileStore();
    }

    public CryptoHelper getCipher() {
        return getCrypto();
    }

    public LogKit getLogConfig() {
        return getLogger();
    }
}
