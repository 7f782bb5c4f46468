/*
 * Hashes a file by streaming it through MessageDigest in 8 KB chunks, so the file is never held in
 * memory whole. The file is closed before the digest is formatted.
 */
package util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a file as lower-case hex, as the updater compares it with the server's apkfilemd5.
 */
public final class FileMd5 {

    private FileMd5() {
    }

    public static String getMd5(String path) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // b & 0xff turns the signed byte into 0 to 255 so that %02x prints two digits, e.g. -1
            // gives "ff" and 10 gives "0a"; the 16 MD5 bytes make 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
