package com.ixvoro.android.zview.camera;

import com.ixvoro.android.zview.core.image.ImageData;

/**
 * Called on the analysis thread for every frame while available() returns true.
 */
public interface ImageAnalyzer {

    /**
     * image data
     *
     * @param image image to analyse
     * @return if image has been consumed
     */
    boolean analysis(ImageData image);

    boolean available();

}
