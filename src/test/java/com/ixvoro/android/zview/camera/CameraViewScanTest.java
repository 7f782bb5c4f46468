/*
 * Runs the camera scan path end to end in one test. A YUV frame built by labelFrame, whose planes
 * come from plane, is pushed into the ImageAnalysis that CameraView bound, and ZManager's bar
 * decoders report through the decode listener. The upload is then observed through the job table
 * and the backend's stored objects. Next, decodeAlone runs each decoder on its own thread against
 * an RGB bitmap of the same label, and finally the torch is switched. Order matters: the collector
 * config is written before ZViewApp.initializeApp, and decoders, listener and camera binding are
 * all in place before startDecode.
 */
package com.ixvoro.android.zview.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.os.Looper;
import androidx.activity.ComponentActivity;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.room.Room;
import com.google.zxing.BarcodeFormat;
import com.ixvoro.android.obtenor.db.ObteNorDatabase;
import entity.JobRecord;
import java.util.List;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.ixvoro.android.zview.ZViewApp;
import com.ixvoro.android.zview.core.image.ImageData;
import com.ixvoro.android.zview.decoder.DecodeResult;
import com.ixvoro.android.zview.decoder.Decoder;
import com.ixvoro.android.zview.decoder.barfinder.BarFinderDecoder;
import com.ixvoro.android.zview.decoder.mlkitbarcode.MLKitBarcodeDecoder;
import com.ixvoro.android.zview.manager.ZManager;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import backend.BackendServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import start.Host;

/**
 * J9 (camera part): a YUV frame of a Code 128 label, handed to the camera stand-in, goes through
 * CameraView's analysis (YuvConverter, ImageData crop) and ZManager's decoders to the decode listener, and each of
 * those decoders alone reads the label; the torch call reaches the camera. J47 (collection part): with a collection rate set, the decoded frame is
 * uploaded by the ObteNor uploader to the stand-in. Native graphics: CameraView maps the view region with Matrix.setPolyToPoly.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraViewScanTest {
    /**
     * Every decode in the test must return this content unchanged.
     */
    private static final String CODE = "JT0012345678901";
    /**
     * With the 560 x 160 barcode, this size leaves a margin on every side, so the label sits
     * inside the frame's crop rectangle.
     */
    private static final int W = 640;
    private static final int H = 480;

    /**
     * Started before each test; the upload check reads the stored object back from its state.
     */
    private BackendServer server;

    @Before
    public void start() throws Exception {
        // the scan library's background services (statistics, collector config, logs) go to the stand-in
        server = Host.backend();
    }

    @Test
    public void frameIsDecodedByTheAppDecodersAndTorchIsSwitched() throws Exception {
        // A plain ComponentActivity supplies the window and lifecycle CameraView is opened with,
        // already resumed by setup.
        ActivityController<ComponentActivity> controller = Robolectric.buildActivity(ComponentActivity.class).setup();
        ComponentActivity activity = controller.get();
        // the collector config the last session fetched: collect every decoded bar frame
        activity.getSharedPreferences("com.ixvoro.android.zview", Context.MODE_PRIVATE).edit()
                .putString("collect_config", "[{\"event\":\"_all\",\"tel_raw\":0,\"bar_raw\":1,\"bg_raw\":0}]")
                .putLong("collect_config_update_time", System.currentTimeMillis()).commit();
        // Asserted, so a failed initialisation stops the test here and not at a later, less clear
        // step.
        assertTrue(ZViewApp.initializeApp(activity));
        CameraView cameraView = new CameraView(activity);
        activity.setContentView(cameraView);

        // as the scan screens set it up: bar mode, the decoders PrirobexDecoder chains, frames from the camera view
        ZManager manager = new ZManager();
        manager.setEventName("Scan");
        manager.setMode(17);
        manager.addBarDecoder(MLKitBarcodeDecoder.create());
        manager.addBarDecoder(BarFinderDecoder.createDefault(activity));
        AtomicReference<ZManager.Result> results = new AtomicReference<>();
        // The listener keeps only the latest result; the loop below waits for the first non-null
        // one.
        manager.setOnDecodeListener(results::set);
        cameraView.openCamera(activity);
        // Runs pending main-looper work from openCamera before the manager is bound to the view.
        shadowOf(Looper.getMainLooper()).idle();
        manager.bindCameraView(cameraView);
        manager.startDecode();

        ImageAnalysis analysis = null;
        // Finds the ImageAnalysis among the bound use cases; if there were several, the last one
        // would be kept.
        for (UseCase useCase : ProcessCameraProvider.getInstance(activity).get().getBoundUseCases()) {
            if (useCase instanceof ImageAnalysis) {
                analysis = (ImageAnalysis) useCase;
            }
        }
        assertNotNull("CameraView binds an ImageAnalysis", analysis);
        // The frame is pushed straight into the bound analysis, and the assertion requires it to
        // be accepted.
        assertTrue(analysis.deliver(labelFrame(CODE)));

        // Waits at most 20 seconds, idling the main looper on each pass so work posted there can
        // run.
        long end = System.currentTimeMillis() + 20000;
        while (results.get() == null && System.currentTimeMillis() < end) {
            // ML Kit calls its listeners on the main thread
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        ZManager.Result r = results.get();
        assertNotNull("the decode listener got a result", r);
        assertTrue(r.getBarResult().isDecoded());
        assertEquals(CODE, r.getBarResult().getContent());

        // J47: the decoded frame is collected and uploaded through ObteNor: its job row is done and
        // the image is stored at the stand-in's OSS
        ObteNorDatabase db = Room.databaseBuilder(activity, ObteNorDatabase.class, "ZView2-ObteNor.db")
                .addMigrations(ObteNorDatabase.MIGRATIONS).allowMainThreadQueries().build();
        JobRecord done = null;
        end = System.currentTimeMillis() + 20000;
        // Looks for any job row in state 200 and loads the first one; the loop ends when one is
        // found or after 20 seconds.
        while (done == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            List<Long> ids = db.getJobRecordDao().findIdsByState(200);
            done = ids.isEmpty() ? null : db.getJobRecordDao().findById(ids.get(0));
        }
        assertNotNull("the collected image's upload job is done", done);
        // The key starts with the package name, then the event name set on the manager, then the
        // bar_raw kind the collector config enables, so a frame filed under another event or kind
        // fails here.
        assertTrue(done.jobObjectKey, done.jobObjectKey.startsWith(activity.getPackageName() + "/Scan/bar_raw/"));
        // The bytes stored under the row's object key must decode as a bitmap, which rules out an
        // empty or partial upload.
        byte[] stored = server.state().ossObject(done.ossObjectKey);
        assertNotNull(done.ossObjectKey, stored);
        assertNotNull("a JPEG image", BitmapFactory.decodeByteArray(stored, 0, stored.length));

        // each decoder of the chain alone reads a label drawn with ZXing's writer: ML Kit's (its stand-in hands on to
        // ZXing), and BarFinder's (its native stand-in finds nothing, so its own ZXing fallback reads the label)
        Bitmap label = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        // White background, so the black modules give full contrast.
        label.eraseColor(Color.WHITE);
        // Drawn at a fixed offset of (40, 160), which centres a 560 x 160 matrix in 640 x 480:
        // (640 − 560) / 2 = 40 and (480 − 160) / 2 = 160.
        BitMatrix bars = new Code128Writer().encode(CODE, BarcodeFormat.CODE_128, 560, 160);
        for (int row = 0; row < bars.getHeight(); row++) {
            for (int c = 0; c < bars.getWidth(); c++) {
                // BitMatrix.get takes the column first and the row second.
                if (bars.get(c, row)) label.setPixel(40 + c, 160 + row, Color.BLACK);
            }
        }
        // Each decoder is a fresh instance and gets its own copy of the label through decodeAlone.
        assertEquals(CODE, decodeAlone(MLKitBarcodeDecoder.create(), label).getContent());
        assertEquals(CODE, decodeAlone(BarFinderDecoder.createDefault(activity), label).getContent());
        // and the BScan decoder, which no screen chains, through its reader's stand-in (it hands on to ZXing)
        assertEquals(CODE, decodeAlone(com.ixvoro.android.zview.decoder.bscan.BScanDecoder.create(), label).getContent());

        // The true return is asserted, and the provider's torch state is read back after each
        // switch.
        assertTrue(cameraView.setTorchEnabled(true));
        assertTrue(ProcessCameraProvider.getInstance(activity).get().isTorchOn());
        cameraView.setTorchEnabled(false);
        assertTrue(!ProcessCameraProvider.getInstance(activity).get().isTorchOn());
        // Ends the activity's lifecycle once the checks are done.
        controller.pause().stop().destroy();
    }

    /**
     * Decodes off the main thread, as the decode processor does (ML Kit calls its listeners on the main thread).
     * An ImageData owns its bitmap (released when it is finalized), so each decode gets a copy of the label.
     */
    private static DecodeResult decodeAlone(Decoder decoder, Bitmap image) throws Exception {
        // The copy is immutable (the false flag), so no decoder can change the label that the next
        // decoder reads.
        Bitmap own = image.copy(Bitmap.Config.ARGB_8888, false);
        FutureTask<DecodeResult> task = new FutureTask<>(() -> decoder.decode(ImageData.fromBitmap(own)));
        // The decode runs on another thread while this one keeps idling the main looper; blocking
        // here on the task would stall the looper the decoder reports through.
        new Thread(task).start();
        long end = System.currentTimeMillis() + 20000;
        while (!task.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Has a one-second limit: if the 20-second loop ended without a result, this throws
        // TimeoutException, and an exception inside the decoder comes back as ExecutionException.
        return task.get(1, TimeUnit.SECONDS);
    }

    /** A YUV_420_888 frame of a Code 128 label as phones give it: padded rows in every plane, and interleaved chroma (pixel stride 2). */
    public static ImageProxy labelFrame(String code) {
        BitMatrix bars = new Code128Writer().encode(code, BarcodeFormat.CODE_128, 560, 160);
        // Each row is 32 bytes wider than the image, so a converter must skip padding: 640 + 32 =
        // 672 bytes per row.
        int stride = W + 32;
        // H − 1 full strides plus an unpadded last row, as camera buffers end: 672 × 479 + 640 =
        // 322,528 bytes.
        byte[] y = new byte[stride * (H - 1) + W];
        // 235 for the background and 16 for the bars are the two ends of video-range luma.
        Arrays.fill(y, (byte) 235);
        // Centres the barcode from the writer's actual matrix size rather than the requested one.
        int left = (W - bars.getWidth()) / 2;
        int top = (H - bars.getHeight()) / 2;
        for (int r = 0; r < bars.getHeight(); r++) {
            for (int c = 0; c < bars.getWidth(); c++) {
                if (bars.get(c, r)) {
                    // The index is row times stride, not times width, so a reader that ignores the
                    // stride reads the bars in the wrong place.
                    y[(top + r) * stride + left + c] = 16;
                }
            }
        }
        // One interleaved chroma buffer for 240 half-height rows: 672 × 239 + 640 = 161,248 bytes,
        // filled with the neutral value 128 so the frame has no colour.
        byte[] vu = new byte[stride * (H / 2 - 1) + W];
        Arrays.fill(vu, (byte) 128);
        ImageProxy.PlaneProxy yPlane = plane(ByteBuffer.wrap(y), stride, 1);
        // U and V are views of the same bytes one apart, each with pixel stride 2 and one byte
        // shorter than the array, so both end inside it; since every byte is 128, their order has
        // no effect on the values.
        ImageProxy.PlaneProxy uPlane = plane(ByteBuffer.wrap(vu, 1, vu.length - 1).slice(), stride, 2);
        ImageProxy.PlaneProxy vPlane = plane(ByteBuffer.wrap(vu, 0, vu.length - 1).slice(), stride, 2);
        return new ImageProxy() {
            @Override
            public ImageInfo getImageInfo() {
                return () -> 0;
            }

            @Override
            public int getWidth() {
                return W;
            }

            @Override
            public int getHeight() {
                return H;
            }

            @Override
            public int getFormat() {
                return ImageFormat.YUV_420_888;
            }

            @Override
            public Rect getCropRect() {
                // The crop rectangle is the full frame, so nothing is cut before analysis.
                return new Rect(0, 0, W, H);
            }

            @Override
            public PlaneProxy[] getPlanes() {
                // Planes in Y, U, V order, as YUV_420_888 requires.
                return new PlaneProxy[]{yPlane, uPlane, vPlane};
            }

            @Override
            public void close() {
            }
        };
    }

    /**
     * The same buffer object is returned on every call, so its position is shared by everyone who
     * reads it.
     */
    private static ImageProxy.PlaneProxy plane(ByteBuffer buffer, int rowStride, int pixelStride) {
        return new ImageProxy.PlaneProxy() {
            @Override
            public ByteBuffer getBuffer() {
                return buffer;
            }

            @Override
            public int getRowStride() {
                return rowStride;
            }

            @Override
            public int getPixelStride() {
                return pixelStride;
            }
        };
    }
}
