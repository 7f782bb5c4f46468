/*
 * Wraps a decode processor and, once bound, a camera view. Binding installs a frame analyzer that
 * sends each camera frame to the processor under the current event name, and adds an overlay view
 * where decoder locations are drawn. Decoders, result filters, timing and the bar/tel mode are
 * passed straight to the processor. Results reach onDecoderResult and are posted to a single
 * listener on a handler, the main looper by default. Statistics calls go to the shared ZAnalyzer
 * singleton. Camera-driven decoding starts only after bindCameraView, and unbindCameraView undoes
 * it.
 */
package com.ixvoro.android.zview.manager;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.ixvoro.android.zview.camera.ImageAnalyzer;
import com.ixvoro.android.zview.camera.OverlayView;
import com.ixvoro.android.zview.camera.ZCameraView;
import com.ixvoro.android.zview.core.Location;
import com.ixvoro.android.zview.core.ZLog;
import com.ixvoro.android.zview.core.image.ImageData;
import com.ixvoro.android.zview.decoder.DecodeResult;
import com.ixvoro.android.zview.decoder.Decoder;
import com.ixvoro.android.zview.decoder.DecoderInfo;
import com.ixvoro.android.zview.manager.analysis.Event;
import com.ixvoro.android.zview.manager.analysis.Statistics;
import com.ixvoro.android.zview.manager.analysis.ZAnalyzer;
import com.ixvoro.android.zview.manager.collect.ZCollector;
import com.ixvoro.android.zview.manager.process.DecodeProcessor;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * zview controller
 * 持有 camera view 和解码处理器
 */
public final class ZManager {
    public static final String DEFAULT_EVENT_NAME = "default";
    // 解码模式位: 0x1 / 0x10 对应条码, 0x100 / 0x1000 对应 tel
    public static final int MODE_BAR = 0x11;
    public static final int MODE_TEL = 0x1100;
    /**
     * Equals 0x1111, so bar and tel are both enabled and both required.
     */
    public static final int MODE_BAR_TEL = MODE_BAR | MODE_TEL;
    /**
     * 0x1101 sets bits 0x1, 0x100 and 0x1000: bar is enabled but not required, and tel is enabled
     * and required.
     */
    public static final int MODE_TEL_FREEBAR = 0x1101;
    /**
     * 0x0111 sets bits 0x1, 0x10 and 0x100: bar is enabled and required, and tel is enabled but
     * not required.
     */
    public static final int MODE_BAR_FREETEL = 0x0111;
    private static final String TAG = "ZManager";
    private final DecodeProcessor decodeProcessor;
    private final ImageAnalyzer analyzer;
    // 事件名称, 默认值为 DEFAULT_EVENT_NAME
    private String eventName = DEFAULT_EVENT_NAME;
    /**
     * The thread on which listener callbacks run; the two-argument setOnDecodeListener replaces
     * it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    // 解码监听器, 只允许一个
    private OnDecodeListener onDecodeListener;
    // 过程模式
    private @Mode
    int mode;
    private ZCameraView cameraView;
    /**
     * Held weakly. When the reference has been cleared, getLocationOverlayView finds the view
     * again among the camera view's overlays by its tag.
     */
    private WeakReference<LocationOverlayView> overlayViewRef;
    /**
     * Checked by updateDisplayLocation before drawing; on by default.
     */
    private boolean displayLocationEnabled;

    /**
     * Marks mode ints only. It declares no elements, so nothing checks that a value is one of the
     * MODE constants.
     */
    public @interface Mode {
    }

    /**
     * Starts in bar-only mode.
     */
    public ZManager() {
        this(MODE_BAR);
    }

    public ZManager(@Mode int mode) {
        this.decodeProcessor = new DecodeProcessor(this);
        this.analyzer = new SequenceImageAnalyzer();
        this.displayLocationEnabled = true;
        // Runs last because it configures the processor created above.
        setMode(mode);
    }

    /**
     * Builds Result in its (tel, bar) order, so callers must pass tel before bar.
     */
    private static void deliverResult(OnDecodeListener onDecodeListener, DecodeResult telResult, DecodeResult barResult) {
        onDecodeListener.onDecodeResult(new Result(telResult, barResult));
    }

    /**
     * 添加 tel 解码器
     *
     * @param decoder 解码器
     */
    public void addTelDecoder(Decoder decoder) {
        // A null decoder is logged and dropped instead of reaching the processor.
        if (decoder == null) {
            ZLog.e(TAG, "tel decoder is null");
            return;
        }
        decodeProcessor.addTelDecoder(decoder);
    }

    /**
     * Each entry goes through addTelDecoder, so null entries are skipped one by one.
     */
    public void addTelDecoders(Decoder... decoders) {
        for (Decoder decoder : decoders) {
            addTelDecoder(decoder);
        }
    }

    /**
     * 添加条码解码器
     *
     * @param decoder 解码器
     */
    public void addBarDecoder(Decoder decoder) {
        if (decoder == null) {
            ZLog.e(TAG, "bar decoder is null");
            return;
        }
        decodeProcessor.addBarDecoder(decoder);
    }

    /**
     * Has the same per-entry null handling as addTelDecoders.
     */
    public void addBarDecoders(Decoder... decoders) {
        for (Decoder decoder : decoders) {
            addBarDecoder(decoder);
        }
    }

    /**
     * 移除条码解码器
     *
     * @param decoder 解码器
     */
    public boolean removeBarDecoder(Decoder decoder) {
        // Null returns false without touching the processor.
        if (decoder == null) {
            return false;
        }
        return decodeProcessor.removeBarDecoder(decoder);
    }

    public boolean removeTelDecoder(Decoder decoder) {
        if (decoder == null) {
            return false;
        }
        return decodeProcessor.removeTelDecoder(decoder);
    }

    public void clearTelResultFilter() {
        decodeProcessor.clearTelResultFilter();
    }

    public void clearBarResultFilter() {
        decodeProcessor.clearBarResultFilter();
    }

    public void setTelResultFilter(ResultFilter resultFilter) {
        decodeProcessor.setTelResultFilter(resultFilter);
    }

    public void setBarResultFilter(ResultFilter resultFilter) {
        decodeProcessor.setBarResultFilter(resultFilter);
    }

    /**
     * 设置解码监听
     *
     * @param onDecodeListener 解码监听器
     */
    public void setOnDecodeListener(OnDecodeListener onDecodeListener) {
        this.onDecodeListener = onDecodeListener;
    }

    /**
     * The handler set here also stays in force for later calls of the one-argument overload.
     */
    public void setOnDecodeListener(OnDecodeListener onDecodeListener, Handler handler) {
        this.handler = handler;
        this.onDecodeListener = onDecodeListener;
    }

    /**
     * Null is ignored, and any earlier binding stays in place.
     */
    public void bindCameraView(ZCameraView cameraView) {
        if (cameraView == null) {
            return;
        }
        // From here on the camera hands its frames to SequenceImageAnalyzer.
        cameraView.setImageAnalyzer(analyzer);
        this.cameraView = cameraView;
        LocationOverlayView view = new LocationOverlayView(cameraView.getContext());
        // The tag lets getLocationOverlayView find this view again among the camera view's
        // overlays.
        view.setTag("com.ixvoro.android.zview.manager.LocationOverlayView");
        overlayViewRef = new WeakReference<>(view);
        cameraView.addAnalysisRegionOverlayView(view);
    }

    /**
     * 设置数据模式
     *
     * @param mode 模式; 详见 #Mode
     */
    public void setMode(@Mode int mode) {
        // Setting the current mode again skips reconfiguring the processor.
        if (this.mode == mode) {
            return;
        }
        this.mode = mode;
        // Each hex digit of mode is a separate flag. For example, MODE_BAR (0x11) makes barEnabled
        // and barRequired true and both tel flags false.
        boolean barEnabled = (mode & 0x1) > 0;
        boolean telEnabled = (mode & 0x100) > 0;
        boolean barRequired = (mode & 0x10) > 0;
        boolean telRequired = (mode & 0x1000) > 0;
        decodeProcessor.configMode(barEnabled, barRequired, telEnabled, telRequired);
    }


    /**
     * 设置等待时间
     */
    public void setWaitingMills(long waitingMills) {
        decodeProcessor.setWaitingMills(waitingMills);
    }

    /**
     * 设置条码结果有效时间
     */
    public void setBarValidMills(long barValidMills) {
        decodeProcessor.setBarValidMills(barValidMills);
    }

    public void setTelValidMills(long telValidMills) {
        decodeProcessor.setTelValidMills(telValidMills);
    }

    public void setDecodeBarFirstly(boolean decodeBarFirstly) {
        decodeProcessor.setDecodeBarFirstly(decodeBarFirstly);
    }


    /**
     * 开始解码
     */
    public void startDecode() {
        decodeProcessor.startDecode();
    }

    /**
     * 开始解码
     */
    public void startDecode(String eventName) {
        // The name is set first, so frames decoded after the start are counted under it.
        setEventName(eventName);
        decodeProcessor.startDecode();
    }

    /**
     * 停止解码
     */
    public void stopDecode() {
        decodeProcessor.stopDecode();
    }

    /**
     * 判断是否正在解码
     */
    public boolean isDecoding() {
        // Decoding counts as active whenever the processor is not paused.
        return !decodeProcessor.isPaused();
    }

    /**
     * 设置是否消费图片
     *
     * @param consume 是否消费图片
     */
    public void setConsumeImageEnabled(boolean consume) {
        decodeProcessor.setConsumeImageEnabled(consume);
    }

    /**
     * @see #setConsumeImageEnabled(boolean)
     */
    public boolean isConsumeImageEnabled() {
        return decodeProcessor.isConsumeImageEnabled();
    }

    public String getEventName() {
        return eventName;
    }

    /**
     * 设置事件名称; 同一个事件应该设置为相同的 eventName
     */
    public void setEventName(String eventName) {
        this.eventName = eventName;
        // The collector singleton is told too, so its records use the same name.
        ZCollector.getInstance().changeEventName(this.eventName);
    }

    /**
     * Decodes one bitmap synchronously under the current event name, apart from the camera stream.
     */
    public Result decodeImage(Bitmap bitmap) {
        ImageData img = ImageData.fromBitmap(bitmap);
        return decodeProcessor.singleDecode(eventName, img);
    }

    /**
     * 更新显示的位置
     *
     * @param decoder 解码器
     */
    public void updateDisplayLocation(DecoderInfo decoder, List<Location> locations) {
        try {
            LocationOverlayView view = getLocationOverlayView();
            if (!displayLocationEnabled || view == null) {
                return;
            }
            // Keys are decoder.toString() plus the list index. For a decoder printing D with two
            // locations, the keys are D-0 and D-1. Null entries are skipped but still use up an
            // index, so keys stay tied to list positions.
            for (int i = 0; i < locations.size(); i++) {
                Location location = locations.get(i);
                if (location == null) continue;
                view.updateLocations(decoder.toString() + "-" + i, location);
            }
        } catch (Exception e) {
            // Any failure, such as a null list or decoder, is logged and swallowed instead of
            // reaching the caller.
            ZLog.w(TAG, "updateLocation failed.", e);
        }
    }

    public void release() {
        decodeProcessor.releaseDecoders();
    }

    /**
     * Takes bar first and tel second, then delivers them in a Result built as (tel, bar).
     */
    public void onDecoderResult(DecodeResult barResult, DecodeResult telResult) {
        // Read once into a local, so the posted lambda keeps the listener seen now even if the
        // field changes before it runs.
        OnDecodeListener listener = onDecodeListener;
        if (listener != null) {
            handler.post(() -> deliverResult(listener, telResult, barResult));
        } else { // 没有监听器, 立即清理对象
            // With no listener to take the results, their image sources are released here.
            telResult.releaseImageSource();
            barResult.releaseImageSource();
        }
    }

    /**
     * Prefers the weakly held view. If it is gone, scans the camera view's overlays for one
     * carrying the manager's tag and the right type, then caches it again. Returns null when
     * unbound or when nothing matches.
     */
    public LocationOverlayView getLocationOverlayView() {
        if (cameraView == null) {
            return null;
        }
        LocationOverlayView button = null;
        if (overlayViewRef != null) {
            button = overlayViewRef.get();
        }
        if (button == null) {
            List<OverlayView> allViews = cameraView.getAllAnalysisRegionCustomOverlayViews();
            for (OverlayView view : allViews) {
                if ("com.ixvoro.android.zview.manager.LocationOverlayView".equals(view.getTag())) {
                    if (view instanceof LocationOverlayView) {
                        button = (LocationOverlayView) view;
                        overlayViewRef = new WeakReference<>(button);
                        break;
                    }
                }
            }
        }
        return button;
    }

    public void setDisplayLocationEnabled(boolean displayLocationEnabled) {
        this.displayLocationEnabled = displayLocationEnabled;
    }

    public List<Statistics> getStatistics() {
        return ZAnalyzer.getInstance().getStatistics();
    }


    /**
     * 重置统计数据
     */
    public void resetStatistics() {
        ZAnalyzer.getInstance().resetStatistics();
    }

    public void recordErrorResult(DecodeResult decodeResult) {
        try {
            // Only results that decoded something are recorded as errors; empty results are
            // ignored.
            if (!decodeResult.isDecoded()) {
                return;
            }
            // The event takes the manager's current eventName.
            Event event = Event.createFromResult(eventName, decodeResult);
            ZAnalyzer.getInstance().recordErrorResultEvent(event);
        } catch (Exception e) {
            ZLog.w(TAG, "recordErrorResult error", e);
        }
    }

    /**
     * Reverses bindCameraView. The overlay lookup runs before cameraView is cleared, because
     * getLocationOverlayView returns null without a camera view.
     */
    public void unbindCameraView() {
        if (cameraView != null) {
            // Detaches the analyzer from the camera view.
            cameraView.setImageAnalyzer(null);
            LocationOverlayView overlayView = getLocationOverlayView();
            if (overlayView != null) {
                cameraView.removeAnalysisRegionCustomOverlayView(overlayView);
            }
        }
        if (overlayViewRef != null) {
            overlayViewRef.clear();
        }
        overlayViewRef = null;
        cameraView = null;
    }

    public int getMode() {
        return this.mode;
    }

    // 统一解码结果
    public static class Result {
        /**
         * One decode round's tel and bar results, as handed to the listener.
         */
        private final DecodeResult telResult;
        private final DecodeResult barResult;

        public Result(DecodeResult telResult, DecodeResult barResult) {
            this.telResult = telResult;
            this.barResult = barResult;
        }

        public DecodeResult getBarResult() {
            return barResult;
        }

        public DecodeResult getTelResult() {
            return telResult;
        }
    }

    /**
     * 解码回调
     */
    public interface OnDecodeListener {
        /**
         * 解码结果
         */
        void onDecodeResult(Result decodeResult);
    }

    /**
     * 识别结果过滤器
     */
    public interface ResultFilter {
        /**
         * 过滤
         *
         * @param results 原始结果列表
         * @return 最终选择的结果
         */
        DecodeResult filter(List<DecodeResult> results);
    }

    /**
     * Inner, non-static class, so each frame reads the manager's current processor and eventName,
     * and a new event name applies from the next frame.
     */
    public class SequenceImageAnalyzer implements ImageAnalyzer {

        /**
         * Private, so only ZManager creates it.
         */
        private SequenceImageAnalyzer() {
        }

        @Override
        public final boolean analysis(ImageData img) {
            return ZManager.this.decodeProcessor.sequenceDecode(ZManager.this.eventName, img);
        }

        @Override
        public boolean available() {
            // Frames are accepted only while the processor is running and its sequence can take
            // another image.
            return !decodeProcessor.isPaused() && decodeProcessor.isSequenceConsumable();
        }

    }
}
