/* Stand-in for CameraX (androidx.camera), which no registry here serves: a camera is a device, so this only lets the app bind and hands the analyzer the frames a caller gives it. Called members only. */
package androidx.camera.camera2.internal;

import android.os.Looper;
import androidx.camera.core.CameraInfo;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/** The one back camera of the stand-in device, with a flash unit. */
public final class Camera2CameraInfoImpl implements CameraInfo {
    private final Integer lensFacing;
    private final MutableLiveData<Integer> torchState = new MutableLiveData<>(0);

    public Camera2CameraInfoImpl(Integer lensFacing) {
        this.lensFacing = lensFacing;
    }

    public Integer getLensFacing() {
        return lensFacing;
    }

    @Override
    public boolean hasFlashUnit() {
        // Always true here; CameraX reads this from the camera's characteristics.
        return true;
    }

    @Override
    public LiveData<Integer> getTorchState() {
        return torchState;
    }

    /** TorchState ON = 1, OFF = 0, as CameraX gives them. */
    public void updateTorch(boolean on) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            torchState.setValue(on ? 1 : 0);
        } else {
            torchState.postValue(on ? 1 : 0);
        }
    }
}
