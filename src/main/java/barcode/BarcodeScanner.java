/*
 * Scanner contract: scan turns an a_2 into an l_2 of BarcodeResult lists, and close is bound to
 * the ON_DESTROY lifecycle event.
 */
package barcode;

import androidx.annotation.RecentlyNonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.io.Closeable;
import java.util.List;

import ga.a_2;
import z6.l_2;

public interface BarcodeScanner extends Closeable, LifecycleObserver {
    /**
     * When a lifecycle this scanner observes reaches ON_DESTROY, close runs without an explicit
     * call.
     */
    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void close();

    l_2<List<BarcodeResult>> scan(@RecentlyNonNull a_2 image);
}
