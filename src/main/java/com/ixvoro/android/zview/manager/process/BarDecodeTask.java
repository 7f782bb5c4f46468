/*
 * Wraps one bar decoder's work as a Callable so an executor can run it in parallel with the other
 * decoders of the same image. The constructor only stores its six arguments in public final
 * fields, and call hands them unchanged to the static DecodeProcessor.runBarDecode. Any
 * DecodeException from that call reaches whoever collects this task's result.
 */
package com.ixvoro.android.zview.manager.process;

import com.ixvoro.android.zview.core.image.ImageData;
import com.ixvoro.android.zview.decoder.DecodeException;
import com.ixvoro.android.zview.decoder.DecodeResult;
import com.ixvoro.android.zview.decoder.Decoder;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * One bar decoder's task in a sequence decode; delegates to DecodeProcessor.runBarDecode with the
 * shared latch.
 */
public final class BarDecodeTask implements Callable<DecodeResult> {
    public final DecodeProcessor processor;
    public final ImageData data;
    public final Decoder decoder;
    public final String tag;
    public final String imageId;
    public final CountDownLatch latch;

    public BarDecodeTask(DecodeProcessor processor, ImageData data, Decoder decoder, String tag, String imageId, CountDownLatch latch) {
        this.processor = processor;
        this.data = data;
        this.decoder = decoder;
        this.tag = tag;
        this.imageId = imageId;
        this.latch = latch;
    }

    @Override
    public DecodeResult call() throws DecodeException {
        // The task only forwards its arguments, so any handling of the latch happens inside
        // runBarDecode.
        return DecodeProcessor.runBarDecode(processor, data, decoder, tag, imageId, latch);
    }
}
