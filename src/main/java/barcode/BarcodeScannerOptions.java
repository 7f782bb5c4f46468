/*
 * Pairs a format bitmask with an optional Executor and is built through Builder. equals and
 * hashCode both use exactly these two fields through the l_2 helpers, so options with the same
 * mask and executor compare equal.
 */
package barcode;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import e6.l_2;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;

public class BarcodeScannerOptions {
    @Nullable
    public final Executor executor;
    public final int formats;

    /**
     * tag is never read, and Builder.build passes null for it.
     */
    public BarcodeScannerOptions(int formats, Executor executor, OptionsConstructorTag tag) {
        this.formats = formats;
        this.executor = executor;
    }

    public final int getFormats() {
        return this.formats;
    }

    @RecentlyNullable
    public final Executor getExecutor() {
        return this.executor;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof BarcodeScannerOptions)) {
            return false;
        }
        BarcodeScannerOptions other = (BarcodeScannerOptions) obj;
        if (this.formats != other.formats || !l_2.a(this.executor, other.executor)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return l_2.b(Integer.valueOf(this.formats), this.executor);
    }

    public static class Builder {
        @Nullable
        public Executor executor;
        /**
         * Stays 0 until setFormats runs, so build with no formats yields a mask of 0.
         */
        public int formats = 0;

        /**
         * Copies the current int and reference into final fields, so later Builder changes do not
         * alter options already built.
         */
        public BarcodeScannerOptions build() {
            return new BarcodeScannerOptions(this.formats, this.executor, null);
        }

        /**
         * The first argument replaces any earlier mask, and each extra format is ORed in. For
         * example, setFormats(1, 2, 4) gives 7, and a later setFormats(16) leaves 16. A null
         * varargs array keeps just format.
         */
        public Builder setFormats(int format, @RecentlyNonNull int... moreFormats) {
            this.formats = format;
            if (moreFormats != null) {
                for (int extraFormat : moreFormats) {
                    this.formats = extraFormat | this.formats;
                }
            }
            return this;
        }
    }
}
