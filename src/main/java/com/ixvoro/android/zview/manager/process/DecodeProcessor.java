/*
 * Runs bar and tel decoders in parallel over camera frames and decides when a combined result is
 * ready. For each frame, sequenceDecode clones the image per category, takes every idle decoder
 * from that category's DecoderPool, and submits a collector that races them through invokeFirst.
 * The first success goes through offerBarResult or offerTelResult into barResult or telResult
 * under lock. checkResult then delivers the pair once, pausing the processor, when every required
 * category is valid and no enabled category is still inside its waiting window. A CountDownLatch
 * per frame lets finishSequence release the clones only after all decoders and collectors of that
 * frame have finished, and startDecode must be called first because paused starts true.
 */
package com.ixvoro.android.zview.manager.process;

import com.ixvoro.android.zview.core.Location;
import com.ixvoro.android.zview.core.ZLog;
import com.ixvoro.android.zview.core.image.ImageData;
import com.ixvoro.android.zview.decoder.DecodeException;
import com.ixvoro.android.zview.decoder.DecodeResult;
import com.ixvoro.android.zview.decoder.Decoder;
import com.ixvoro.android.zview.manager.ZManager;
import com.ixvoro.android.zview.manager.analysis.Event;
import com.ixvoro.android.zview.manager.analysis.ZAnalyzer;
import com.ixvoro.android.zview.manager.collect.ZCollector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class DecodeProcessor {

    private static final String TAG = "DecodeProcessor";

    /**
     * Static, so threads of every instance get distinct names ZProcess-1, ZProcess-2 and so on.
     */
    private static final AtomicInteger threadCounter = new AtomicInteger(1);

    private final DecoderPool barDecoders;

    private final DecoderPool telDecoders;

    /**
     * Collectors block in invokeFirst while their decode tasks run on this same executor, so the
     * pool has to be able to add threads, which a cached pool does on demand.
     */
    private final ExecutorService executor;

    private final ZManager manager;

    /**
     * Starts true, so nothing is decoded until startDecode; checkResult sets it back to true after
     * delivering a result, and the offer methods reject results while it is true.
     */
    private final AtomicBoolean paused = new AtomicBoolean(true);

    /**
     * Guards barResult and telResult; the offer, update, check and clear methods all take it, so
     * the pair cannot be replaced while checkResult reads it.
     */
    private final Object lock = new Object();

    private boolean barEnabled;
    /**
     * An enabled category is decoded; a required one must hold a valid result before checkResult
     * will deliver.
     */
    private boolean telEnabled;
    private boolean barRequired;
    private boolean telRequired;

    /**
     * Optional; when set, a candidate is passed in as a one-element list and a null return rejects
     * it.
     */
    private ZManager.ResultFilter barResultFilter;
    private ZManager.ResultFilter telResultFilter;

    /**
     * Current best result per category; its source image is released when the result is replaced
     * in updateBarResult or updateTelResult, or in clearResults.
     */
    private DecodeResult barResult = DecodeResult.EMPTY;
    private DecodeResult telResult = DecodeResult.EMPTY;

    /**
     * How long checkResult holds back delivery for a missing category after the other category's
     * result arrived, measured between frame timestamps.
     */
    private long waitingMills = 200;
    /**
     * Age limit for a stored result, compared with the timestamp of the frame being considered;
     * see isValidResult.
     */
    private long barValidMills = 2000;
    private long telValidMills = 2000;

    /**
     * Set by startDecode; accepted-result events report the time elapsed from here.
     */
    private long startMillis;

    /**
     * When true, accepting a bar result discards the stored tel result.
     */
    private boolean decodeBarFirstly = false;

    /**
     * When true, the category clone whose result was accepted stays as that result's source
     * instead of being released in finishSequence.
     */
    private boolean consumeImage = false;

    public DecodeProcessor(ZManager manager) {
        this.manager = manager;
        barDecoders = new DecoderPool();
        telDecoders = new DecoderPool();
        // Worker threads are named through the shared counter so each is identifiable in logs.
        executor = Executors.newCachedThreadPool(r ->
                new Thread(r, "ZProcess-" + DecodeProcessor.threadCounter.getAndIncrement())
        );
    }

    /**
     * Returns true only when the frame was handed to worker tasks; finishSequence then releases
     * image later, while on false the caller still owns it. All age checks here use the frame
     * timestamp, not the wall clock.
     */
    public boolean sequenceDecode(String imageId, ImageData image) {

        //processor is not active
        if(paused.get()) {
            ZLog.i(TAG, "decode paused");
            return false;
        }

        ZLog.i(TAG, "start process");

        //checking current results
        final long curTime = image.getTimestamp();
        // A result may have become deliverable since the previous frame; in that case checkResult
        // also delivers it and pauses.
        if(checkResult(curTime)) {
            ZLog.i(TAG, "finish process: check result is ok");
            return false;
        }

        //filting bad results and the situation of no enough decoders
        final boolean needBar = barEnabled && !isValidResult(barResult, curTime, barValidMills);
        final boolean needTel = telEnabled && !isValidResult(telResult, curTime, telValidMills);
        // Reached, for example, when a category is required but disabled: checkResult fails on it
        // while neither needBar nor needTel asks for decoding.
        if(!needBar && !needTel) {
            ZLog.w(TAG, "finish process: unexpected no needing for decoding while result is not ok");
            return false;
        }

        // takeIdleDecoders empties the pool's idle set, so a concurrent frame finds these decoders
        // busy until each is given back.
        final Set<Decoder> barDecoders = needBar ? this.barDecoders.takeIdleDecoders() : new HashSet<>();
        final Set<Decoder> telDecoders = needTel ? this.telDecoders.takeIdleDecoders() : new HashSet<>();

        final int barSize = barDecoders.size();
        final int telSize = telDecoders.size();
        //one extra count for the result task of each category that has decoders
        final int allSize = (barSize > 0 ? barSize + 1 : 0) + (telSize > 0 ? telSize + 1 : 0);
        if (allSize == 0) {
            ZLog.i(TAG, "finish process: all decoders are busy");
            return false;
        }

        final String tag = image.getId();

        // Example: 2 idle bar decoders and 1 idle tel decoder give (2+1)+(1+1)=5 countdowns, one
        // per decode task and one per collector; zero means no needed category had an idle
        // decoder.
        final CountDownLatch signal = new CountDownLatch(allSize);

        //create bar result task
        final AtomicBoolean barResultFlag = new AtomicBoolean(false);
        final ImageData finalBarImage;
        if(barSize > 0) {
            // Each category decodes its own clone, which the collector attaches as the source of
            // the winning result.
            finalBarImage = image.clone();
            final List<Callable<DecodeResult>> barTasks = new ArrayList<>();
            for (Decoder decoder : barDecoders) {
                BarDecodeTask decodeTask = new BarDecodeTask(this, finalBarImage, decoder,
                        tag, imageId, signal);
                barTasks.add(decodeTask);
            }
            final Callable<Object> barResultTask = new BarResultTask(this, barTasks,
                    finalBarImage, imageId, tag, barResultFlag, signal);
            executor.submit(barResultTask);
        }else {
            finalBarImage = null;
        }

        //create tel result task
        final AtomicBoolean telResultFlag = new AtomicBoolean(false);
        final ImageData finalTelImage;
        if(telSize > 0) {
            // Tel tasks call decodeTelCopy directly, which copies finalTelImage again per decoder
            // and counts the latch down when done.
            finalTelImage = image.clone();
            List<Callable<DecodeResult>> telTasks = new ArrayList<>();
            for (Decoder decoder : telDecoders) {
                Callable<DecodeResult> task = () -> decodeTelCopy(finalTelImage, decoder,
                        imageId, tag, signal);
                telTasks.add(task);
            }
            Callable<Object> telResultTask = () -> collectTelResult(telTasks, finalTelImage,
                    imageId, tag, telResultFlag, signal);
            executor.submit(telResultTask);
        }else {
            finalTelImage = null;
        }

        //start a task waiting for the completion of the sequence,and release the source
        executor.submit(() -> finishSequence(signal, tag, telResultFlag, barResultFlag, finalTelImage, finalBarImage, image));

        return true;
    }

    /**
     * Blocking variant for one image: it runs the bar decoders and waits for the first success,
     * then does the same for tel. It returns EMPTY for any category that is disabled, has no idle
     * decoder, or where every decoder fails. It ignores paused, leaves barResult and telResult
     * untouched, and neither clones nor releases image.
     */
    public ZManager.Result singleDecode(String tag, ImageData image) {
        //request all decoders that is supposed to be
        final Set<Decoder> barDecoders = this.barEnabled ? this.barDecoders.takeIdleDecoders() : new HashSet<>();
        final Set<Decoder> telDecoders = this.telEnabled ? this.telDecoders.takeIdleDecoders() : new HashSet<>();

        //create bar decoding work
        final List<Callable<DecodeResult>> barTasks = new ArrayList<>();
        for (Decoder barDecoder : barDecoders) {
            Callable<DecodeResult> task = () -> decodeBarOnce(tag, image, barDecoder);
            barTasks.add(task);
        }

        //create tel decoding work
        final List<Callable<DecodeResult>> telTasks = new ArrayList<>();
        for (Decoder telDecoder : telDecoders) {
            Callable<DecodeResult> task = () -> decodeTelOnce(tag, image, telDecoder);
            telTasks.add(task);
        }

        DecodeResult barResult = DecodeResult.EMPTY;
        if (barEnabled) {
            //process bar decoding
            try {
                Future<DecodeResult> barFuture = executor.submit(() -> invokeBarAny(barTasks));
                // Any failure, including interruption of this wait or an empty task list, is
                // swallowed and leaves EMPTY.
                barResult = barFuture.get();
            } catch (Exception ignored) {
            }
        }

        DecodeResult telResult = DecodeResult.EMPTY;
        if (telEnabled) {
            try {
                Future<DecodeResult> telFuture = executor.submit(() -> invokeTelAny(telTasks));
                // Runs only after the bar wait above has finished, so the two categories are
                // decoded one after the other here.
                telResult = telFuture.get();
            } catch (Exception ignored) {
            }
        }

        return new ZManager.Result(telResult, barResult);
    }

    public boolean isPaused() {
        return paused.get();
    }

    /**
     * True when a needed category still has an idle decoder, meaning a new frame can be decoded
     * right now; uses wall time, unlike sequenceDecode.
     */
    public boolean isSequenceConsumable() {
        final long curTime = System.currentTimeMillis();
        final boolean needBar = barEnabled && !isValidResult(barResult, curTime, barValidMills);
        final boolean needTel = telEnabled && !isValidResult(telResult, curTime, telValidMills);
        if(!needBar && !needTel) {
            return false;
        }

        boolean consumable = false;
        //consumable when a needed category still has idle decoders
        if(needBar && !barDecoders.hasNoIdleDecoders())
        {
            consumable = true;
        }
        if(needTel && !telDecoders.hasNoIdleDecoders())
        {
            consumable = true;
        }

        return consumable;
    }

    /**
     * Gives the decoder back even when decoding throws, so singleDecode does not keep it out of
     * the pool.
     */
    private DecodeResult decodeBarOnce(String imageId, ImageData image, Decoder barDecoder) throws DecodeException {
        try {
            return decodeOnce(imageId, image, barDecoder);
        }finally {
            barDecoders.giveBack(barDecoder);
        }
    }

    /**
     * Static bridge to the private decodeBarCopy; barDecoder must have been taken from the bar
     * pool and signal must be the latch of the same frame.
     */
    public static DecodeResult runBarDecode(DecodeProcessor processor, ImageData image, Decoder barDecoder, String tag,
            String imageId, CountDownLatch signal) throws DecodeException {
        return processor.decodeBarCopy(image, barDecoder, tag, imageId, signal);
    }

    /**
     * Each decoder works on its own clone tagged with its id, so parallel decoders of one frame
     * never share one ImageData object. The finally releases the copy, returns the decoder and
     * counts the latch down last, so once finishSequence wakes every decoder of that frame is idle
     * again.
     */
    private DecodeResult decodeBarCopy(ImageData image, Decoder barDecoder, String tag, String imageId, CountDownLatch signal) throws DecodeException {
        final ImageData imageCopy = image.clone();
        imageCopy.addTag(barDecoder.getId());
        try {
            return decodeOnce(imageId, imageCopy, barDecoder);
        }finally {
            imageCopy.release();
            barDecoders.giveBack(barDecoder);
            signal.countDown();
        }
    }

    /**
     * Same steps as decodeBarCopy, except that the copy is not tagged with the decoder id.
     */
    private DecodeResult decodeTelCopy(ImageData image, Decoder telDecoder, String imageId, String tag, CountDownLatch signal) throws DecodeException  {
        final ImageData imageCopy = image.clone();
        try {
            return decodeOnce(imageId, imageCopy, telDecoder);
        }finally {
            imageCopy.release();
            telDecoders.giveBack(telDecoder);
            signal.countDown();
        }
    }

    /**
     * Tel counterpart of decodeBarOnce: the decoder goes back to the tel pool whether or not
     * decoding succeeds.
     */
    private DecodeResult decodeTelOnce(String imageId, ImageData image, Decoder telDecoder) throws DecodeException  {
        try {
            return decodeOnce(imageId, image, telDecoder);
        }finally {
            telDecoders.giveBack(telDecoder);
        }
    }

    /**
     * An undecoded result is turned into DecodeException so invokeFirst skips it and waits for
     * another decoder; the analytics event is recorded for success and failure alike.
     */
    private DecodeResult decodeOnce(String imageId, ImageData image, Decoder decoder) throws DecodeException {
        boolean decoded = false;
        DecodeResult result;
        ZLog.d(TAG, decoder.getId()+" start decode");
        long start = System.currentTimeMillis();
        try {
            result = decoder.decode(image);
            // Display locations are forwarded to the manager even when the result is not decoded.
            List<Location> locations = result.getDisplayLocations();
            if (!locations.isEmpty()) {
                manager.updateDisplayLocation(result.getDecoder(), locations);
            }
            // Set before the check below so the finally records whether this decoder succeeded.
            decoded = result.isDecoded();
            if (!result.isDecoded()) {
                throw new DecodeException(image, "not decoded");
            }
        } catch (DecodeException e) {
            // Rethrown as is, so an ordinary miss is not logged as an unexpected error.
            throw e;
        } catch (Exception e) {
            ZLog.w(TAG, decoder.toString() + " decode error:" + e.getMessage());
            throw e;
        } finally {
            ZLog.d(TAG, decoder.getId()+" finishing decode");
            long duration = System.currentTimeMillis() - start;
            Event event = new Event(imageId, decoder.getId(), decoded, duration);
            ZAnalyzer.getInstance().recordNewResultEvent(event);
        }
        return result;
    }

    /**
     * Changing which categories are enabled or required discards both stored results and releases
     * their sources.
     */
    public void configMode(boolean barEnabled, boolean barRequired, boolean telEnabled, boolean telRequired) {
        this.barEnabled = barEnabled;
        this.barRequired = barRequired;
        this.telEnabled = telEnabled;
        this.telRequired = telRequired;
        clearResults();
    }

    /**
     * startMillis is reset on every call, but results are cleared only on the transition from
     * paused to running, so a second call keeps the current results.
     */
    public void startDecode() {
        startMillis = System.currentTimeMillis();
        if (paused.compareAndSet(true, false)) {
            clearResults();
        }
    }

    /**
     * Tasks already running carry on, but the offer methods reject their results while paused.
     */
    public void stopDecode() {
        paused.set(true);
    }

    public void setWaitingMills(long waitingMills) {
        this.waitingMills = waitingMills;
    }

    public void setBarValidMills(long barValidMills) {
        this.barValidMills = barValidMills;
    }

    public void setTelValidMills(long telValidMills) {
        this.telValidMills = telValidMills;
    }

    public void reset()
    {
        clearResults();
    }

    public void clearBarResultFilter() {
        this.barResultFilter = null;
    }

    public void clearTelResultFilter() {
        this.telResultFilter = null;
    }

    public void setBarResultFilter(ZManager.ResultFilter barResultFilter) {
        this.barResultFilter = barResultFilter;
    }

    public void setTelResultFilter(ZManager.ResultFilter telResultFilter) {
        this.telResultFilter = telResultFilter;
    }

    public void addTelDecoder(Decoder decoder) {
        telDecoders.addDecoder(decoder);
    }

    public void addBarDecoder(Decoder decoder) {
        barDecoders.addDecoder(decoder);
    }

    public boolean removeBarDecoder(Decoder decoder) {
        return barDecoders.removeDecoder(decoder);
    }

    public boolean removeTelDecoder(Decoder decoder) {
        return telDecoders.removeDecoder(decoder);
    }

    /**
     * Idle decoders are released at once; busy ones are released by DecoderPool.giveBack when
     * their task returns them.
     */
    public void releaseDecoders() {
        telDecoders.releaseAll();
        barDecoders.releaseAll();
    }

    /**
     * Runs once per sequenceDecode call and waits until every decode task and collector of the
     * frame has counted down. It then decides which clones may be released and always releases the
     * original image; an interrupted wait falls through to the same cleanup.
     */
    private Void finishSequence(CountDownLatch signal, String imageId, AtomicBoolean telResultFlag, AtomicBoolean barResultFlag, ImageData finalTelImage, ImageData finalBarImage, ImageData image) {
        try {
            signal.await();
        } catch (InterruptedException ignored) {
        }
        ZLog.v(TAG, "final work " + imageId);

        // When neither category accepted a result, the frame goes to the collector as a background
        // image and both clones are released.
        final boolean done = telResultFlag.get() || barResultFlag.get();
        if(!done) {
            ZCollector.getInstance().updateBackgroundImage(image);
            if(finalTelImage != null)
                finalTelImage.release();
            if(finalBarImage != null)
                finalBarImage.release();
        }else {
            // A clone is kept only when its category's result was accepted and consumeImage is on;
            // it then remains the source of that stored result.
            if(finalTelImage != null) {
                if(!telResultFlag.get() || !consumeImage)
                    finalTelImage.release();
            }
            if(finalBarImage != null) {
                if(!barResultFlag.get() || !consumeImage)
                    finalBarImage.release();
            }
        }
        ZLog.v(TAG, "release source " + imageId);
        image.release();
        return null;
    }

    private Object collectTelResult(List<Callable<DecodeResult>> telTasks, ImageData finalTelImage, String tag, String imageId, AtomicBoolean telResultFlag, CountDownLatch signal) throws InterruptedException, ExecutionException {
        try {
            // invokeFirst throws ExecutionException when every decoder fails; finally still counts
            // the collector down.
            final DecodeResult result = invokeFirst(telTasks);
            // The category clone, not the decoder's private copy, becomes the source, because
            // decodeTelCopy releases that copy in its finally.
            result.setSource(finalTelImage);
            if (offerTelResult(tag, result)) {
                telResultFlag.set(true);
            }
        }finally {
            signal.countDown();
        }
        return null;
    }

    /**
     * Accepts a tel result only while running, and only if the stored tel result is no longer
     * valid at the new result's frame time; the filter may replace or drop it. On acceptance the
     * previous source is released, an analytics event is recorded, and checkResult may deliver the
     * final pair and pause. Returns whether the result was stored.
     */
    private synchronized boolean offerTelResult(String imageId, DecodeResult result) {
        if (paused.get()) {
            ZLog.d(TAG, "current process is paused");
            return false;
        }
        synchronized (lock) {
            long currentTime = result.getSource().getTimestamp();
            // Example with telValidMills 2000: a stored result from frame 10000 and a new one from
            // frame 11500 give 1500 < 2000, so the new one is rejected.
            if (isValidResult(telResult, currentTime, telValidMills)) {
                ZLog.d(TAG, "already have valid tel result");
                return false;
            }
            if (telResultFilter != null) {
                final DecodeResult filtered = telResultFilter.filter(Collections.singletonList(result));
                if (filtered == null) {
                    ZLog.d(TAG, "bar result is filtered");
                    return false;
                }
                result = filtered;
            }

            ZLog.i(TAG, "dispatch new tel result");
            updateTelResult(result);
            Event event = Event.createFromResult(imageId + "-Result", result);
            event.setCostMillis(System.currentTimeMillis() - startMillis);
            ZAnalyzer.getInstance().recordNewResultEvent(event);
            checkResult(currentTime);
            return true;
        }
    }

    /**
     * Releases the source of the result being replaced before storing the new one; the monitor is
     * reentrant, so calling this from offerTelResult while holding lock does not block.
     */
    private void updateTelResult(DecodeResult result) {
        synchronized (lock) {
            ZLog.i(TAG, "update new tel result:" + result.getSource().getTag());
            ImageData source = telResult.getSource();
            if (source != null) {
                source.release();
            }
            telResult = result;
        }
    }

    private DecodeResult invokeTelAny(List<Callable<DecodeResult>> telTasks) throws InterruptedException, ExecutionException {
        return invokeFirst(telTasks);
    }

    /**
     * Static bridge used by BarResultTask to reach the private collectBarResult.
     */
    public static Object runBarCollect(DecodeProcessor processor, List barTasks, ImageData finalBarImage, String tag,
            String imageId, AtomicBoolean barResultFlag, CountDownLatch signal)
            throws InterruptedException, ExecutionException {
        return processor.collectBarResult(barTasks, finalBarImage, tag, imageId, barResultFlag, signal);
    }

    /**
     * Races the bar decode callables, attaches the bar clone as the winner's source and offers it;
     * a set flag tells finishSequence that the clone now belongs to barResult. The finally counts
     * the latch down even when every decoder failed and invokeFirst threw.
     */
    private Object collectBarResult(List<Callable<DecodeResult>> barTasks, ImageData finalBarImage, String tag, String imageId, AtomicBoolean barResultFlag, CountDownLatch signal) throws InterruptedException, ExecutionException {
        try {
            final DecodeResult result = invokeFirst(barTasks);
            result.setSource(finalBarImage);
            if (offerBarResult(tag, result)) {
                barResultFlag.set(true);
            }
        }finally {
            signal.countDown();
        }
        return null;
    }

    /**
     * Same acceptance rules as offerTelResult, applied to the bar category with barValidMills and
     * barResultFilter.
     */
    private synchronized boolean offerBarResult(String imageId, DecodeResult result) {
        if (paused.get()) {
            ZLog.d(TAG, "current process is paused");
            return false;
        }
        synchronized (lock) {
            long currentTime = result.getSource().getTimestamp();
            if (isValidResult(barResult, currentTime, barValidMills)) {
                ZLog.d(TAG, "already have valid bar result");
                return false;
            }
            DecodeResult filtered;
            if (barResultFilter != null) {
                filtered = barResultFilter.filter(Collections.singletonList(result));
                if (filtered == null) {
                    ZLog.d(TAG, "bar result is filtered");
                    return false;
                }
            }else {
                filtered = result;
            }

            ZLog.i(TAG, "dispatch new bar result");
            updateBarResult(filtered);
            // A tel result can then only be paired with this bar result if it is accepted after
            // it.
            if(decodeBarFirstly) {
                updateTelResult(DecodeResult.EMPTY);
            }

            Event event = Event.createFromResult(imageId + "-Result", filtered);
            event.setCostMillis(System.currentTimeMillis() - startMillis);
            ZAnalyzer.getInstance().recordNewResultEvent(event);
            checkResult(currentTime);
            return true;
        }
    }

    private void updateBarResult(DecodeResult result) {
        synchronized (lock) {
            ZLog.i(TAG, "update new bar result:" + result.getSource().getTag());
            ImageData source = barResult.getSource();
            if (source != null) {
                source.release();
            }
            barResult = result;
        }
    }

    private DecodeResult invokeBarAny(List<Callable<DecodeResult>> barTasks) throws InterruptedException, ExecutionException {
        return invokeFirst(barTasks);
    }

    private DecodeResult invokeFirst(List<Callable<DecodeResult>> tasks) throws InterruptedException, ExecutionException {
        // Returns the first successful result without cancelling the other tasks, so each of
        // them still runs its finally.
        final ExecutorCompletionService<DecodeResult> service = new ExecutorCompletionService<>(executor);
        for (Callable<DecodeResult> task : tasks) {
            service.submit(task);
        }
        ExecutionException failure = null;
        // Takes completions in finishing order, at most one per task, remembering each failure and
        // waiting for the next. Example: with three tasks where two fail first and the third
        // succeeds, the third is returned; if all three fail, the last failure is thrown, and with
        // an empty list failure stays null, so the throw raises NullPointerException.
        for (int i = 0; i < tasks.size(); i++) {
            try {
                return service.take().get();
            } catch (ExecutionException e) {
                failure = e;
            }
        }
        throw failure;
    }

    /**
     * Returns true when the current pair is deliverable at frame time currentTime; the first such
     * call also pauses the processor and hands the pair to the collector and the manager.
     * sequenceDecode treats true as a reason to skip decoding the frame.
     */
    private boolean checkResult(long currentTime) {
        synchronized (lock) {
            final DecodeResult barResult = this.barResult;
            final DecodeResult telResult = this.telResult;
            final boolean barValid = isValidResult(barResult, currentTime, barValidMills);
            final boolean telValid = isValidResult(telResult, currentTime, telValidMills);
            //every required category must have a valid result
            boolean required = !(barRequired && !barValid) && !(telRequired && !telValid);

            // Equivalent to (!barRequired || barValid) && (!telRequired || telValid).
            if (!required) {
                ZLog.d(TAG, "checkResult: not required");
                return false;
            }

            //bar result is missing while the tel result is younger than the waiting time
            boolean needWaitingBar = barEnabled && !barValid && telResult.getSource() != null
                    && currentTime - telResult.getSource().getTimestamp() < waitingMills;

            //tel result is missing while the bar result is younger than the waiting time
            boolean needWaitingTel = telEnabled && !telValid && barResult.getSource() != null
                    && currentTime - barResult.getSource().getTimestamp() < waitingMills;

            // Example with waitingMills 200, both categories enabled and tel missing: a bar result
            // from frame 1000 checked at 1150 gives 150 < 200, so delivery waits for tel. Checked
            // at 1250 the gap is 250, and the bar result is delivered alone if tel is not
            // required.
            if (needWaitingBar || needWaitingTel) {
                ZLog.d(TAG, "checkResult: need wait");
                return false;
            }

            // compareAndSet makes delivery happen once per start, and a call while already paused
            // still returns true without delivering again. The locals keep the pair for the
            // callbacks after the fields are reset to EMPTY without releasing their sources.
            if (paused.compareAndSet(false, true)) {
                ZLog.i(TAG, "onDecodeResult");
                this.barResult = this.telResult = DecodeResult.EMPTY;
                ZCollector.getInstance().requestUpload(barResult, telResult);
                manager.onDecoderResult(barResult, telResult);
            }
            return true;
        }
    }

    /**
     * Releases the sources of both stored results and resets them; called on mode change, on start
     * from paused, and on reset.
     */
    private void clearResults() {
        synchronized (lock) {
            ZLog.i(TAG, "clearResults");
            barResult.releaseImageSource();
            barResult = DecodeResult.EMPTY;
            telResult.releaseImageSource();
            telResult = DecodeResult.EMPTY;
        }
    }

    /**
     * EMPTY and undecoded results are never valid; otherwise age is measured between frame
     * timestamps, so with validMills 2000 a result from frame 5000 is valid at 6999 but not at
     * 7000.
     */
    private static boolean isValidResult(DecodeResult result, long currentTime, long validMills) {
        if (result == DecodeResult.EMPTY) return false;
        if (!result.isDecoded()) return false;
        return currentTime - result.getSource().getTimestamp() < validMills;
    }

    public void setDecodeBarFirstly(boolean decodeBarFirstly) {
        this.decodeBarFirstly = decodeBarFirstly;
    }

    public void setConsumeImageEnabled(boolean enabled) {
        consumeImage = enabled;
    }

    public boolean isConsumeImageEnabled() {
        return consumeImage;
    }
}
