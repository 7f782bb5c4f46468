/*
 * Tracks one category's decoders and which of them are idle. takeIdleDecoders hands out every idle
 * decoder at once and giveBack returns one, with all three sets touched only under lock.
 * releaseAll releases idle decoders immediately and records busy ones in pendingRelease. giveBack
 * then releases those when their task ends instead of returning them to the idle set.
 */
package com.ixvoro.android.zview.manager.process;

import com.ixvoro.android.zview.core.ZLog;
import com.ixvoro.android.zview.decoder.Decoder;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

class DecoderPool {
    private final Object lock = new Object();

    private final Set<Decoder> allDecoders;
    private final LinkedHashSet<Decoder> idleDecoders;
    /**
     * Decoders that were busy during releaseAll; each is released on its next giveBack.
     */
    private final Set<Decoder> pendingRelease;

    public DecoderPool() {
        allDecoders = new HashSet<>();
        idleDecoders = new LinkedHashSet<>();
        pendingRelease = new HashSet<>();
    }

    public void addDecoder(Decoder decoder) {
        synchronized (lock) {
            allDecoders.add(decoder);
            idleDecoders.add(decoder);
        }
    }

    //returns true when no decoder is idle
    public boolean hasNoIdleDecoders() {
        boolean hasIdle;
        synchronized (lock) {
            hasIdle = idleDecoders.isEmpty();
        }
        return hasIdle;
    }

    public void releaseAll() {
        synchronized (lock) {
            for (Decoder decoder : allDecoders) {
                if (allDecoders.contains(decoder)) {
                    String message;
                    if (idleDecoders.remove(decoder)) {
                        decoder.release();
                        message = decoder + " released";
                    } else {
                        pendingRelease.add(decoder);
                        message = decoder + " pending to release";
                    }
                    ZLog.i("DecoderProvider", message);
                }
            }
            allDecoders.clear();
        }
    }

    /**
     * A decoder removed while busy is in neither allDecoders nor pendingRelease when given back,
     * so giveBack neither reuses nor releases it.
     */
    public boolean removeDecoder(Decoder decoder) {
        synchronized (lock) {
            idleDecoders.remove(decoder);
            return allDecoders.remove(decoder);
        }
    }

    /**
     * Returns a new set and empties the idle set, so a second caller gets an empty set until
     * decoders are given back.
     */
    public Set<Decoder> takeIdleDecoders() {
        Set<Decoder> result;
        synchronized (lock) {
            if (idleDecoders.isEmpty()) {
                result = new HashSet<>();
            } else {
                result = new HashSet<>(idleDecoders);
                idleDecoders.clear();
            }
        }
        return result;
    }

    public void giveBack(Decoder decoder) {
        synchronized (lock) {
            if (allDecoders.contains(decoder)) {
                idleDecoders.add(decoder);
            } else if (pendingRelease.remove(decoder)) {
                decoder.release();
                ZLog.i("DecoderProvider", decoder + " released when giveback");
            }
        }
    }
}
