/*
 * Sits between device drivers and the UI. A lazily created singleton picks one ScannerDriver for
 * the current Build.MODEL when it is constructed. It forwards the lifecycle events of each
 * observing owner to that driver and exposes results through a LiveData. Drivers call publish,
 * publishWithPath or publishBytes from their receivers; these trim the value, suppress repeats of
 * the last result, and post to observers.
 */
package scanner;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.MutableLiveData;

import app.kit.KitBase;

/**
 * 扫码广播统一管理
 */
public class ScanManager {
    public static ScanManager instance;

    /**
     * Every driver publishes through this one instance, so results and lastResult are shared
     * across all observers in the process.
     */
    public static ScanManager getInstance() {
        if (instance == null) {
            instance = new ScanManager();
        }
        return instance;
    }

    // 扫码结果
    public MutableLiveData<ScanResult> results = new MutableLiveData<>();
    // 依赖的扫码实现
    public ScannerDriver scanner = createScanner();

    /**
     * Drivers are checked in a fixed order and the first whose list contains Build.MODEL wins; the
     * order matters only if a model is listed by more than one driver. If none match, the result
     * is null, and getContext then yields null so that every lifecycle call skips the driver.
     */
    public final ScannerDriver createScanner() {
        if (NlscanScanner.isSupported()) {
            return new NlscanScanner();
        }

        if (EastaeonScanner.isSupported()) {
            return new EastaeonScanner();
        }

        if (CruiseScanner.isSupported()) {
            return new CruiseScanner();
        }

        if (NeolixScanner.isSupported()) {
            return new NeolixScanner();
        }

        if (ScanResultReceiverScanner.isSupported()) {
            return new ScanResultReceiverScanner();
        }

        if (ReceiverScanner.isSupported()) {
            return new ReceiverScanner();
        }

        return null;
    }

    public final ScannerDriver getScanner() {
        return scanner;
    }

    public boolean isScannerAvailable() {
        // Logs the model on every call, which means once per lifecycle event through getContext.
        KitBase.getSharedKit().logMessage("Build.MODEL", Build.MODEL);
        return getScanner() != null;
    }

    /**
     * Returns null when there is no driver, so handleLifecycle never calls into a null scanner. A
     * Fragment supplies its context when attached; an Activity is itself a Context. A detached
     * Fragment falls through to null.
     */
    public final Context getContext(LifecycleOwner owner) {
        if (!isScannerAvailable()) {
            return null;
        }

        if (owner instanceof Fragment) {
            Fragment fragment = (Fragment) owner;
            if (fragment.getContext() != null) {
                return fragment.getContext();
            }
        }

        if (owner instanceof Context) {
            return (Context) owner;
        }

        return null;
    }

    public ScanResult lastResult;

    public void clearResult() {
        // Clearing lastResult lets the same code be published again; observers receive the posted
        // null and must handle it.
        lastResult = null;
        results.postValue(null);
    }

    /**
     * ON_CREATE maps to start, ON_RESUME to resume, ON_PAUSE to pause, and ON_DESTROY clears the
     * result and then calls release; all other events are ignored.
     */
    private void handleLifecycle(LifecycleOwner owner, LifecycleOwner source, Lifecycle.Event event) {
        Context context = getContext(owner);
        switch (event) {
            case ON_CREATE:
                if (context != null) {
                    getScanner().start(context);
                }
                break;
            case ON_RESUME:
                if (context != null) {
                    getScanner().resume(context);
                }
                break;
            case ON_PAUSE:
                if (context != null) {
                    getScanner().pause(context);
                }
                break;
            case ON_DESTROY:
                clearResult();
                if (context != null) {
                    getScanner().release(context);
                }
                break;
        }
    }

    // 注册或解注册
    public void observe(LifecycleOwner owner, Observer<ScanResult> observer) {
        // A lifecycle observer added after ON_CREATE is still brought up to the current state and
        // receives the earlier events, so start runs even when observe is called late.
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> handleLifecycle(owner, source, event));
        results.observe(owner, observer);
    }

    public void publish(String value) {
        publishWithPath(value, null);
    }

    public void publishWithPath(String value, String imagePath) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        ScanResult result = ScanResult.create(value.trim(), imagePath);
        // A result is posted when there is no previous result, when the trimmed value differs, or
        // when a non-empty image path differs. For example, after "A" with a null path, "A" with
        // "/x.jpg" is posted, while a repeat of "A" with a null path is not.
        if (lastResult == null
                || !android.text.TextUtils.equals(lastResult.value, result.value)
                || (!TextUtils.isEmpty(result.imagePath) && !android.text.TextUtils.equals(lastResult.imagePath, result.imagePath))) {
            lastResult = result;
            // postValue may be called from a receiver on any thread; if several posts happen
            // before the main thread runs, observers see only the latest one.
            results.postValue(result);
        }
    }

    public void publishBytes(String value, byte[] bytes) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        ScanResult result = ScanResult.createFromBytes(value.trim(), bytes);
        if (lastResult == null
                || !android.text.TextUtils.equals(lastResult.value, result.value)) {
            lastResult = result;
            results.postValue(result);
        }
    }
}
