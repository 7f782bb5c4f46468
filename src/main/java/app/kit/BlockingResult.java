/*
 * Hands one value between threads: get() passes itself to the callback, then blocks until
 * setResult releases the single-count latch.
 */
package app.kit;

import java.util.concurrent.CountDownLatch;

public class BlockingResult<T> {

    public final Transformer<BlockingResult<T>, Object> callback;
    public final CountDownLatch latch = new CountDownLatch(1);

    public T result;

    public BlockingResult(Transformer<BlockingResult<T>, Object> callback) {
        this.callback = callback;
    }

    public T get() {
        try {
            callback.transform(this);
            latch.await();
        } catch (Throwable e) {
            KitBase.getSharedKit().logError(e);
        }
        return result;
    }

    public void setResult(T result) {
        this.result = result;
        latch.countDown();
    }
}
