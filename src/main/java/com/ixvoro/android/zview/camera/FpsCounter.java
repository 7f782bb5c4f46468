/*
 * Estimates a frame rate from the wall-clock times of the most recent 30 recorded frames;
 * recordFrame adds a time and getFps reads the rate.
 */
package com.ixvoro.android.zview.camera;

import java.util.LinkedList;

final class FpsCounter {

    private final LinkedList<Long> timestamps = new LinkedList<>();

    public FpsCounter(String key) {
    }


    public float getFps() {
        if (timestamps.size() <= 1) {
            return 0;
        }

        long first = timestamps.getFirst();
        long last = timestamps.getLast();

        float firstLastDelay = (float) (last - first);

        // N timestamps span N-1 intervals, so 30 stamps over 1000 ms give 29 fps; if all stamps
        // share one millisecond, the float division yields Infinity.
        float firstLastFps = (timestamps.size() - 1) / firstLastDelay * 1000f;

        return firstLastFps;
    }

    public void reset() {
        timestamps.clear();
    }


    public void recordFrame() {
        long now = System.currentTimeMillis();
        timestamps.add(now);
        // Keeps a window of at most 30 timestamps by dropping the oldest.
        while (timestamps.size() > 30) {
            timestamps.remove(0);
        }
    }

}
