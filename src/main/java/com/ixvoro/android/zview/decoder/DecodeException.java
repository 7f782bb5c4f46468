/*
 * Signals that a decoder failed internally while working on an image, and records that image's id
 * when it is constructed. The constructors do not keep the image itself; it is attached separately
 * through setSource.
 */
package com.ixvoro.android.zview.decoder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoro.android.zview.core.image.ImageData;

/**
 * 解码异常类，这个异常出现，表示解码器工作时候内部出错，跟有没有识别到码无关
 */

public class DecodeException extends Exception {
    private final String id;

    public DecodeException(@NonNull ImageData image, String message) {
        super(message);
        id = image.getId();
    }

    public DecodeException(@NonNull ImageData image, String message, Throwable cause) {
        super(message, cause);
        id = image.getId();
    }

    public DecodeException(@NonNull ImageData image, Throwable cause) {
        super(cause);
        id = image.getId();
    }

    /**
     * 获取当前异常对应的图片id
     *
     * @return id
     */
    public String getId() {
        return id;
    }

    /**
     * Stays null until setSource is called, independent of id.
     */
    private ImageData source;

    @Nullable
    public ImageData getSource() {
        return source;
    }

    public void setSource(@NonNull ImageData source) {
        this.source = source;
    }
}
