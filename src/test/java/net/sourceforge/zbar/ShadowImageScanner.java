/* Stand-in for a native library that no package serves for this machine: a Robolectric shadow (registered in robolectric.properties, so for every test and the start) that loads nothing and recognises nothing; where the code needs a result to go on, an empty one. */
package net.sourceforge.zbar;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** ZBar's zbarjni (dm7's AAR carries it for Android only): a scanner that finds no symbol. */
@Implements(value = ImageScanner.class, isInAndroidSdk = false)
public class ShadowImageScanner {
    /**
     * Replaces the static initializer so no native library is loaded with ImageScanner.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /**
     * A fixed peer of 1; nothing is allocated, so destroy has nothing to free.
     */
    @Implementation
    protected long create() {
        return 1;
    }

    @Implementation
    protected void destroy(long peer) {
    }

    /**
     * Symbology settings are ignored; they could not change the result.
     */
    @Implementation
    protected void setConfig(int symbology, int config, int value) {
    }

    /**
     * ZBar's scanImage returns how many symbols it found, so 0 leaves callers no results to read.
     */
    @Implementation
    protected int scanImage(Image image) {
        return 0;
    }
}
