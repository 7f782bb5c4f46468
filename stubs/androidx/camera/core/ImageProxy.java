/* Stand-in for CameraX (androidx.camera), which no registry here serves: a camera is a device, so this only lets the app bind and hands the analyzer the frames a caller gives it. Called members only. */
package androidx.camera.core;

import android.graphics.Rect;
import java.nio.ByteBuffer;

public interface ImageProxy extends AutoCloseable {
    ImageInfo getImageInfo();

    int getWidth();

    int getHeight();

    int getFormat();

    Rect getCropRect();

    PlaneProxy[] getPlanes();

    @Override
    void close();

    interface PlaneProxy {
        ByteBuffer getBuffer();

        int getRowStride();

        int getPixelStride();
    }
}
