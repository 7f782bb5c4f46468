/* Stand-in for CameraX (androidx.camera), which no registry here serves: a camera is a device, so this only lets the app bind and hands the analyzer the frames a caller gives it. Called members only. */
package androidx.camera.lifecycle;

import android.content.Context;
import androidx.camera.camera2.internal.Camera2CameraInfoImpl;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.ImmediateFuture;
import androidx.camera.core.UseCase;
import androidx.camera.core.UseCaseGroup;
import androidx.lifecycle.LifecycleOwner;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** One process-wide provider with one back camera; binding keeps the use cases until unbindAll. */
public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final Camera2CameraInfoImpl backCamera = new Camera2CameraInfoImpl(CameraSelector.LENS_FACING_BACK);
    private final List<UseCase> bound = Collections.synchronizedList(new ArrayList<>());
    private boolean torch;

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        // The context is ignored and the one instance is ready at once.
        return new ImmediateFuture<>(INSTANCE);
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCaseGroup group) {
        List<CameraInfo> cameras = selector.filter(Collections.singletonList(backCamera));
        if (cameras.isEmpty()) {
            throw new IllegalArgumentException("No available camera can be found");
        }
        // The owner is never observed, so use cases stay bound after its lifecycle ends, unlike
        // CameraX; binding twice lists a use case twice.
        bound.addAll(group.getUseCases());
        CameraControl control = new CameraControl() {
            @Override
            public ListenableFuture<Void> enableTorch(boolean on) {
                torch = on;
                backCamera.updateTorch(on);
                return new ImmediateFuture<>(null);
            }

            @Override
            public ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action) {
                // Always reports focus success at once, with no real metering.
                return new ImmediateFuture<>(new FocusMeteringResult(true));
            }

            @Override
            public ListenableFuture<Void> cancelFocusAndMetering() {
                return new ImmediateFuture<>(null);
            }
        };
        return new Camera() {
            @Override
            public CameraInfo getCameraInfo() {
                return backCamera;
            }

            @Override
            public CameraControl getCameraControl() {
                return control;
            }
        };
    }

    public void unbindAll() {
        bound.clear();
    }

    /** The device's side: the use cases bound now (a frame source finds the ImageAnalysis here). */
    public List<UseCase> getBoundUseCases() {
        synchronized (bound) {
            return new ArrayList<>(bound);
        }
    }

    /** The device's side: whether the torch is lit. */
    public boolean isTorchOn() {
        return torch;
    }
}
