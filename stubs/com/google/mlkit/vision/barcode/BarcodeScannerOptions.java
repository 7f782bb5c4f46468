/* Stand-in for ML Kit barcode-scanning (com.google.mlkit.vision.barcode), which no registry here serves: decodes with ZXing; InputImage and Task come from the served vision-common and play-services-tasks. Called members only. */
package com.google.mlkit.vision.barcode;

public class BarcodeScannerOptions {
    private final int formats;

    private BarcodeScannerOptions(int formats) {
        this.formats = formats;
    }

    /** The bit set of Barcode.FORMAT_* values; 0 means all formats. */
    int getFormats() {
        return formats;
    }

    public static class Builder {
        private int formats = Barcode.FORMAT_ALL_FORMATS;

        public Builder setBarcodeFormats(int format, int... moreFormats) {
            int f = format;
            if (moreFormats != null) {
                for (int m : moreFormats) {
                    f |= m;
                }
            }
            formats = f;
            return this;
        }

        public BarcodeScannerOptions build() {
            return new BarcodeScannerOptions(formats);
        }
    }
}
