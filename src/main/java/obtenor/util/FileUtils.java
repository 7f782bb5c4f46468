/*
 * Stateless static helpers for the uploader that read only LogConfig.debug. Debug lines are logged
 * only while that flag is set, but warnings with their throwable are always logged. The string
 * helpers build query URLs and OSS object keys, and the stream helpers read text and write zips.
 * setCallback turns a callback URL, an optional body and an UploadCallbackKeyValue list into the
 * request's callback parameters and variables.
 */
package obtenor.util;

import android.text.TextUtils;
import android.util.Log;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import compress.CompressException;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import obtenor.upload.UploadCallbackKeyValue;

/**
 * The uploader's file, URL and log helpers.
 */
public final class FileUtils {
    private static final String TAG = "ObteNor";

    private FileUtils() {
    }

    public static void log(String message) {
        if (LogConfig.debug) {
            Log.d(TAG, message);
        }
    }

    public static void logError(String message, Throwable e) {
        Log.w(TAG, message, e);
    }

    public static void logException(Throwable e) {
        Log.w(TAG, "uploader error", e);
    }

    /** path?k1=v1&k2=v2 with the values URL-encoded; null values are sent empty. */
    public static String buildUrl(String path, Map<String, Object> params) {
        StringBuilder sb = new StringBuilder(path);
        // Joins an existing query with '&', e.g. "/up?a=1" with b = "x y" gives "/up?a=1&b=x+y";
        // keys are appended as given and only values are encoded.
        char sep = path.contains("?") ? '&' : '?';
        // Parameters follow the map's iteration order, which a HashMap does not fix.
        for (Map.Entry<String, Object> e : params.entrySet()) {
            sb.append(sep).append(e.getKey()).append('=').append(encode(e.getValue() == null ? "" : String.valueOf(e.getValue())));
            sep = '&';
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to be
            // reached.
            throw new IllegalStateException(e);
        }
    }

    public static String readString(InputStream is, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Stops when read returns -1 at end of stream; the whole content is buffered before it is
        // decoded, and closing the stream is left to the caller.
        while ((n = is.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString(charset);
    }

    /** Packs the files, each under its own name, into one zip at zipPath. */
    public static void zip(String[] files, String zipPath) throws CompressException {
        // Any existing file at zipPath is overwritten, and try-with-resources closes the zip even
        // when an entry fails.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath))) {
            byte[] buffer = new byte[8192];
            for (String path : files) {
                File file = new File(path);
                // Entries take only the file name, so two inputs with the same name from different
                // folders make putNextEntry throw, which surfaces as a CompressException.
                zip.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        zip.write(buffer, 0, n);
                    }
                }
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new CompressException("zip failed: " + e.getMessage(), e);
        }
    }

    /** dir/name, with no doubled or leading slash. */
    public static String buildObjectKey(String dir, String name) {
        if (TextUtils.isEmpty(dir)) {
            // Example: an empty dir and the name "/a/b.jpg" give "a/b.jpg".
            return name.replaceAll("^/+", "");
        }
        // Example: dir "/up/" and name "/x.zip" give "up/x.zip". Trailing slashes of dir and
        // leading slashes of name are dropped first, then any leading slash of the joined key.
        return (dir.replaceAll("/+$", "") + "/" + name.replaceAll("^/+", "")).replaceAll("^/+", "");
    }

    /**
     * Asks OSS to call url once the file is stored, with the body (or OSS's default body) and the
     * extra parameters as callback variables.
     */
    public static void setCallback(PutObjectRequest request, String url, String body, List<UploadCallbackKeyValue> extras) {
        Map<String, String> param = new HashMap<>();
        param.put("callbackUrl", url);
        // OSS fills the ${bucket}, ${object} and ${size} placeholders of the default body when it
        // makes the callback.
        param.put("callbackBody", body != null ? body : "bucket=${bucket}&object=${object}&size=${size}");
        request.setCallbackParam(param);
        if (extras != null && !extras.isEmpty()) {
            Map<String, String> vars = new HashMap<>();
            for (UploadCallbackKeyValue kv : extras) {
                // OSS needs custom callback variables to start with "x:", so the key "uid" becomes
                // "x:uid"; a repeated key keeps its last value.
                vars.put("x:" + kv.key, kv.value);
            }
            request.setCallbackVars(vars);
        }
    }

    public static boolean delete(String path) {
        // Returns false for a null or empty path without touching the filesystem, and also false
        // when the file is absent or is not removed.
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }
}
