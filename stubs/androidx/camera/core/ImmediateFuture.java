/* Stand-in for CameraX (androidx.camera), which no registry here serves: a camera is a device, so this only lets the app bind and hands the analyzer the frames a caller gives it. Called members only. */
package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/** A future that is complete when made: the stand-in camera answers at once. */
public final class ImmediateFuture<V> implements ListenableFuture<V> {
    private final V value;

    public ImmediateFuture(V value) {
        this.value = value;
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
        executor.execute(listener);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public V get() {
        return value;
    }

    @Override
    public V get(long timeout, TimeUnit unit) {
        return value;
    }
}
