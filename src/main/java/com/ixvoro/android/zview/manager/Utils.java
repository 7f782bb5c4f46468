/*
 * Static helpers: a short random text, today's date as yyyyMMdd, and writing a bitmap to a JPEG
 * file, which logs and returns null instead of throwing when it fails.
 */
package com.ixvoro.android.zview.manager;

import android.graphics.Bitmap;

import com.ixvoro.android.zview.core.ZLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * 工具类，用于提供工具方法以供调用
 */
public final class Utils {
    private Utils() {
        // Throws so that even a reflective call cannot create an instance.
        throw new RuntimeException("no instance");
    }

    /**
     * 生成uuid的文字表达，以便用于生成文字
     *
     * @return uuid的文字表达
     */
    public static String generateUuidText() {
        String uuid = UUID.randomUUID().toString();
        // Keeps the last 8 of the UUID string's 36 characters, all of them from its final hex
        // group.
        return uuid.substring(uuid.length() - 8);
    }

    /**
     * 获取时间，精确到天
     *
     * @return 时间，精确到天，时间格式：yyyyMMdd
     */
    public static String getDateText() {
        // A new formatter for each call, since SimpleDateFormat is not thread-safe; the date
        // follows the device's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        return simpleDateFormat.format(new Date());
    }

    public static File saveImageToFile(final File dir, final Bitmap image, final String fileName) {
        if (image == null) {
            ZLog.w("ZManager-Utils", "image is null");
            return null;
        }
        if (image.isRecycled()) {
            ZLog.w("ZManager-Utils", "image is recycled");
            return null;
        }
        if (dir == null) {
            ZLog.w("ZManager-Utils", "cannot create cache dir");
            return null;
        }

        try {
            File file = new File(dir, fileName);
            // If the file already exists, createNewFile returns false; that becomes an IOException
            // and a null result, so nothing is overwritten.
            if (!file.createNewFile()) {
                throw new IOException("can not create file: " + file.getAbsolutePath());
            }
            try (OutputStream outputStream = new FileOutputStream(file)) {
                // JPEG at quality 100; if compress reports failure, the partly written file is
                // deleted and null is returned.
                if (!image.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
                    file.delete();
                    file = null;
                }
                return file;
            }
        } catch (IOException e) {
            ZLog.w("ZManager-Utils", "cannot save to file", e);
        }
        return null;
    }
}
