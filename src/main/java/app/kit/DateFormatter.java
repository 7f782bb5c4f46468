/*
 * Formats dates through SimpleDateFormat instances cached by pattern string; a formatting failure
 * is logged with the pattern and date, and null is returned.
 */
package app.kit;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class DateFormatter extends KitBase {
    public String formatDateTime(Date date) {
        return format2(date, "yyyy-MM-dd HH:mm:ss.SSS");
    }

    public String format2(Date date, String format) {
        try {
            return getFormatter(format).format(date);
        } catch (Exception e) {
            logError(e, format, date);
        }
        return null;
    }

    public SimpleDateFormat getFormatter(String format) {
        // The first use of a pattern builds its formatter in the default locale; later calls with
        // the same string reuse that instance.
        SimpleDateFormat formatter = formatCache.get(format);
        if (formatter == null) {
            formatter = new SimpleDateFormat(format, Locale.getDefault());
            formatCache.put(format, formatter);
        }
        return formatter;
    }

    public final HashMap<String, SimpleDateFormat> formatCache = new HashMap<>();

    //---------------< Names the callers use for the members above >--------------------------------
    public String format(Date date, String format) {
        return format2(date, format);
    }
}
