/*
 * Factory that rejects null options with a message, then passes them to i_2.c().a(fa.e_2.class).a
 * and returns the resulting scanner.
 */
package barcode;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.Preconditions;

import ba.i_2;

public class BarcodeScanning {
    public static BarcodeScanner getClient(@RecentlyNonNull BarcodeScannerOptions options) {
        Preconditions.checkNotNull(options, "You must provide a valid BarcodeScannerOptions.");
        return i_2.c().a(fa.e_2.class).a(options);
    }
}
