/*
 * Lets Room store java.util.Date columns as Long values and read them back, with each method
 * undoing the other.
 */
package entity;

import androidx.room.TypeConverter;
import java.util.Date;

/**
 * Dates are stored as epoch milliseconds; null stays null.
 */
public final class DateConverter {
    /**
     * The private constructor keeps the class from being instantiated; Room only calls its static
     * methods.
     */
    private DateConverter() {
    }

    @TypeConverter
    public static Date fromTimestamp(Long value) {
        // Example: a stored 1000 becomes a Date 1000 ms after the epoch, and toTimestamp turns it
        // back into 1000.
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long toTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
