/* Stand-in for a native library that no package serves for this machine: a Robolectric shadow (registered in robolectric.properties, so for every test and the start) that loads nothing and recognises nothing; where the code needs a result to go on, an empty one. */
package net.sourceforge.zbar;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** ZBar's zbarjni image: holds nothing. */
@Implements(value = Image.class, isInAndroidSdk = false)
public class ShadowImage {
    /**
     * Replaces the class's static initializer, so loading Image loads no native library.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /**
     * A fixed peer of 1 with no native object behind it; destroy ignores it.
     */
    @Implementation
    protected long create() {
        return 1;
    }

    @Implementation
    protected void destroy(long peer) {
    }

    /**
     * Size, format and data are dropped, as there is no native image to set them on.
     */
    @Implementation
    protected void setSize(int width, int height) {
    }

    @Implementation
    protected void setFormat(String format) {
    }

    @Implementation
    protected void setData(byte[] data) {
    }
}
