/*
 * Enum singleton that exposes one shared worker thread as an Executor, so every submitted task
 * runs on it in submission order.
 */
package com.ixvoro.android.zview.camera;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs capture callbacks one at a time on a background thread, so decoding the captured JPEG does
 * not block the main thread; CameraView posts the results back itself.
 */
public enum CaptureExecutor implements Executor {
    INSTANCE;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "CameraXCapture");
        // Daemon, so this idle worker never keeps the JVM alive; nothing here shuts the executor
        // down.
        thread.setDaemon(true);
        return thread;
    });

    @Override
    public void execute(Runnable command) {
        executor.execute(command);
    }
}
