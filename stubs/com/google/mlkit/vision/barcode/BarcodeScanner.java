/* Stand-in for ML Kit barcode-scanning (com.google.mlkit.vision.barcode), which no registry here serves: decodes with ZXing; InputImage and Task come from the served vision-common and play-services-tasks. Called members only. */
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import java.io.Closeable;
import java.util.List;

public interface BarcodeScanner extends Closeable {
    Task<List<Barcode>> process(InputImage image);

    @Override
    void close();
}
