/*
 * Tracks resources in use, keyed by Key, through weak references so a BillFragment no longer held
 * elsewhere can be collected. The constructor starts a background task that blocks on the
 * reference queue. Each cleared reference it receives goes to cleanupReference, which drops the
 * map entry. If the resource was cacheable and retained, cleanupReference also rewraps it and
 * passes it to the listener's onResourceReleased. The map is guarded by this object's monitor. A
 * listener must be set before any retained reference is cleaned up, since cleanupReference calls
 * it without a null check.
 */
package engine;

import android.os.Process;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import load.Key;
import util.Preconditions;

/**
 * A map of {@link Key} to resource held through weak references. Cleared cacheable resources
 * are handed back to the listener.
 */
public final class ActiveResources {
    /**
     * When false, references hold no strong link to the underlying Resource, so a cleared entry
     * has nothing to hand back.
     */
    public final boolean isActiveResourceRetentionAllowed;
    public final Map<Key, ResourceWeakReference> activeResources = new HashMap<>();
    public final ReferenceQueue<BillFragment<?>> queue = new ReferenceQueue<>();

    public BillFragment.ResourceListener listener;
    public volatile boolean shutdown;
    public volatile ResourceRemovedListener cleanupListener;

    public ActiveResources(boolean isActiveResourceRetentionAllowed) {
        this(
                isActiveResourceRetentionAllowed,
                Executors.newSingleThreadExecutor(
                        new ThreadFactory() {
                            @Override
                            public Thread newThread(final Runnable runnable) {
                                return new Thread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                                runnable.run();
                                            }
                                        },
                                        "glide-active-resources");
                            }
                        }));
    }

    /**
     * cleanReferenceQueue occupies the executor's thread until shutdown is set, so this task does
     * not finish before then.
     */
    public ActiveResources(boolean isActiveResourceRetentionAllowed, Executor monitorClearedResourcesExecutor) {
        this.isActiveResourceRetentionAllowed = isActiveResourceRetentionAllowed;

        monitorClearedResourcesExecutor.execute(new Runnable() {
            @Override
            public void run() {
                cleanReferenceQueue();
            }
        });
    }

    /**
     * If the key already had an entry, the old reference is reset. That drops its retained
     * resource and referent, so any later cleanup of it passes nothing to the listener.
     */
    public synchronized void activate(Key key, BillFragment<?> resource) {
        ResourceWeakReference toPut =
                new ResourceWeakReference(
                        key, resource, queue, isActiveResourceRetentionAllowed);

        ResourceWeakReference removed = activeResources.put(key, toPut);
        if (removed != null) {
            removed.reset();
        }
    }

    public synchronized void deactivate(Key key) {
        ResourceWeakReference removed = activeResources.remove(key);
        if (removed != null) {
            removed.reset();
        }
    }

    /**
     * Returns null for a missing key and for an entry whose BillFragment was already collected.
     * The latter is cleaned up at once on this thread, and the listener is then called while this
     * monitor is still held.
     */
    public synchronized BillFragment<?> get(Key key) {
        ResourceWeakReference activeRef = activeResources.get(key);
        if (activeRef == null) {
            return null;
        }

        BillFragment<?> active = activeRef.get();
        if (active == null) {
            cleanupReference(activeRef);
        }
        return active;
    }

    public void setListener(BillFragment.ResourceListener listener) {
        synchronized (listener) {
            synchronized (this) {
                this.listener = listener;
            }
        }
    }

    /**
     * queue.remove() blocks until the collector enqueues a reference. An interrupt only restores
     * the thread's interrupt flag, and the loop then checks shutdown again.
     */
    public void cleanReferenceQueue() {
        while (!shutdown) {
            try {
                ResourceWeakReference ref = (ResourceWeakReference) queue.remove();
                cleanupReference(ref);
                ResourceRemovedListener current = cleanupListener;
                if (current != null) {
                    current.onResourceRemoved();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * The entry is removed under the lock. The rest runs only for a cacheable reference that still
     * holds its resource, which is rewrapped in a fresh BillFragment because the original was
     * collected.
     */
    public void cleanupReference(ResourceWeakReference ref) {
        Resource<?> r = null;
        synchronized (this) {
            activeResources.remove(ref.key);

            if (!ref.isCacheable || ref.resource == null) {
                return;
            }
            r = ref.resource;
        }

        final BillFragment<?> newResource = new BillFragment<>(r, true, false, ref.key, listener);

        listener.onResourceReleased(ref.key, newResource);
    }

    public static final class ResourceWeakReference extends WeakReference<BillFragment<?>> {
        public final Key key;
        public final boolean isCacheable;

        public Resource<?> resource;

        public ResourceWeakReference(
                Key key,
                BillFragment<?> referent,
                ReferenceQueue<? super BillFragment<?>> queue,
                boolean isActiveResourceRetentionAllowed) {
            super(referent, queue);
            this.key = Preconditions.checkNotNull(key);
            this.resource =
                    referent.isCacheable() && isActiveResourceRetentionAllowed
                            ? Preconditions.checkNotNull(referent.getResource())
                            : null;
            isCacheable = referent.isCacheable();
        }

        /**
         * clear() also detaches the referent, so get() returns null afterwards.
         */
        public void reset() {
            resource = null;
            clear();
        }
    }

    public interface ResourceRemovedListener {
        void onResourceRemoved();
    }
}
