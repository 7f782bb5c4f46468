/*
 * Wraps a non-null k_2 and exposes its corner points, raw value, value type and format. Every
 * getter passes the call straight through, except getFormat, which normalizes some codes.
 */
package barcode;

import android.graphics.Point;

import androidx.annotation.RecentlyNullable;

import com.google.android.gms.common.internal.Preconditions;

import fa.k_2;

public class BarcodeResult {
    public final k_2 barcode;

    public BarcodeResult(k_2 barcode) {
        // Preconditions.checkNotNull throws NullPointerException on null, so barcode is never null
        // after construction.
        this.barcode = Preconditions.checkNotNull(barcode);
    }

    @RecentlyNullable
    public Point[] getCornerPoints() {
        return this.barcode.i();
    }

    /**
     * Negative codes pass through unchanged. For example, -5 returns -5, 0 returns -1, 4096
     * returns 4096 and 8192 returns -1.
     */
    public int getFormat() {
        int format = this.barcode.zza();
        // Zero and values above 4096 are reported as -1
        if (format <= 4096) {
            if (format == 0) {
                return -1;
            }
        } else {
            format = -1;
        }
        return format;
    }

    @RecentlyNullable
    public String getRawValue() {
        return this.barcode.f();
    }

    public int getValueType() {
        return this.barcode.zzb();
    }
}
