/*
 * Packages the arguments of one bar collection step as a Callable so sequenceDecode can submit it
 * to the executor. When run, call forwards every stored field unchanged to
 * DecodeProcessor.runBarCollect. That method races the per-decoder callables held in decoders and
 * offers the first success as the bar result. It counts the shared latch down whatever the
 * outcome.
 */
package com.ixvoro.android.zview.manager.process;

import com.ixvoro.android.zview.core.image.ImageData;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BarResultTask implements Callable {
   public final DecodeProcessor processor;
   public final List decoders;
   public final ImageData data;
   public final String tag;
   public final String imageId;
   public final AtomicBoolean resultFlag;
   public final CountDownLatch latch;

   public BarResultTask(DecodeProcessor processor, List decoders, ImageData data, String tag, String imageId, AtomicBoolean resultFlag, CountDownLatch latch) {
      this.processor = processor;
      this.decoders = decoders;
      this.data = data;
      this.tag = tag;
      this.imageId = imageId;
      this.resultFlag = resultFlag;
      this.latch = latch;
   }

   @Override
   public final Object call() throws InterruptedException, ExecutionException {
      return DecodeProcessor.runBarCollect(this.processor, this.decoders, this.data, this.tag, this.imageId, this.resultFlag, this.latch);
   }
}
