/*
 * Overrides DisplayMetrics.xdpi so that the screen's widthPixels spans a chosen size. The value is
 * written both to the object from getDisplayMetrics and, by reflection, to DisplayMetrics-typed
 * fields found on the Resources object. Those fields are found and cached in metricsFields on the
 * first call. Later calls only walk that cache through applyMetricsFields. Reflection failures are
 * swallowed and logged only when debugLogging is true.
 */
package app.ext;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DisplayMetricsUtil {
    public static final String TAG;
    public static boolean debugLogging;
    public static List<Field> metricsFields;

    static {
        TAG = "";
    }

    // Sets xdpi so that the screen width spans the given number of points (72 points per inch).
    public static Resources applyDensity(Resources resources, int density) {
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // For example, widthPixels 1080 and density 360 give 1080 * 72 / 360 = 216; density 0
        // divides in float and yields Infinity rather than throwing.
        setXdpi(resources, ((float) (((float) displayMetrics.widthPixels) * 72.0f)) / ((float) density));
        return resources;
    }

    public static void setXdpi(Resources resources, float xdpi) {
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        displayMetrics.xdpi = xdpi;
        applyXdpiToResources(resources, xdpi);
    }

    // On first use, collects the DisplayMetrics fields of the Resources class hierarchy.
    public static void applyXdpiToResources(Resources resources, float xdpi) {
        // A null cache means no scan has run yet; the first call fills it and sets xdpi during the
        // scan, so it does not also call applyMetricsFields.
        if (metricsFields == null) {
            metricsFields = new ArrayList();
            Class cLass = resources.getClass();
            do {
                Field[] declaredFields = cLass.getDeclaredFields();
                if (!(((Object[]) declaredFields).length > 0)) {
                    return;
                }
                for (Field field : declaredFields) {
                    Class type = field.getType();
                    // Passes for fields declared as DisplayMetrics or a supertype such as Object;
                    // a value of another class fails the cast in getMetricsFromField, which then
                    // returns null, so that field is not cached.
                    if (type.isAssignableFrom(DisplayMetrics.class)) {
                        // Needed because the matching fields may be private, and field.get would
                        // otherwise throw.
                        field.setAccessible(true);
                        DisplayMetrics metricsFromField = getMetricsFromField(resources, field);
                        if (metricsFromField != null) {
                            List<Field> list = metricsFields;
                            list.add(field);
                            metricsFromField.xdpi = xdpi;
                        }
                    }
                }
                // Climbs to each superclass because the fields may be declared in a parent of the
                // runtime Resources class; the loop ends after Object, whose superclass is null.
                cLass = cLass.getSuperclass();
            } while (cLass != null);
            return;
        }
        applyMetricsFields(resources, xdpi);
    }

    public static void applyMetricsFields(Resources resources, float xdpi) {
        List<Field> list = metricsFields;
        Iterator<Field> iterator = list.iterator();
        while (iterator.hasNext()) {
            Field field = (Field) iterator.next();
            // The try sits inside the loop, so one unreadable field is skipped and the rest still
            // get the new xdpi.
            try {
                Object obj = field.get(resources);
                if (obj != null) {
                    ((DisplayMetrics) obj).xdpi = xdpi;
                }
            }
            catch (Exception e) {
                if (debugLogging) {
                    Log.d(TAG, "Method applyMetricsFields has exception!");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null both when the field holds null and when reading or casting it throws, so
     * callers cannot tell those cases apart.
     */
    public static DisplayMetrics getMetricsFromField(Resources resources, Field field) {
        try {
            Object obj = field.get(resources);
            return obj != null ? (DisplayMetrics) obj : null;
        } catch (Exception e) {
            if (!debugLogging) {
                return null;
            }
            Log.d(TAG, "Method getMetricsFromField has exception!");
            e.printStackTrace();
            return null;
        }
    }
}
