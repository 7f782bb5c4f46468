/*
 * Encodes bytes to Base64 text with Android's DEFAULT flags, which wrap output lines.
 */
package app.evvanix;

import android.util.Base64;

public class Base64Utils {

    public static String encodeBase64(byte[] data) {
        byte[] base64 = Base64.encode(data, Base64.DEFAULT);
        return new String(base64);
    }

}
