/*
 * Converts between JSON and objects with Gson, set up to write nulls, lowercase field names and
 * handle java.util.Date and Joda DateTime in the configured time zone. fromJson and toJson log
 * failures and return null instead of throwing. createGson holds that setup and getGson builds
 * from it; formatJson pretty-prints with org.json, apart from Gson.
 */
package app.kit;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.internal.bind.util.ISO8601Utils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONObject;

public class GsonHelper extends KitBase {
    /**
     * While this is null, getGson builds a new Gson from createGson on every call and does not
     * store it here.
     */
    public Gson gson;
    /**
     * Read when createGson runs, so a change only affects Gson instances built afterwards.
     */
    public TimeZone timeZone = TimeZone.getDefault();

    static {
        TimeZone.getTimeZone("UTC");
    }

    public final Gson getGson() {
        return gson == null ? createGson().create() : gson;
    }

    public <T> T fromJson(String json, Class<T> type) {
        try {
            // A null string gives null without parsing; malformed JSON or a type mismatch is
            // logged with the type and input, and null is returned.
            return !isNull(json) ? getGson().fromJson(json, type) : null;
        } catch (Throwable e) {
            logError(e, type, json);
            return null;
        }
    }

    public <T> T fromJson(String json, Type type) {
        try {
            return !isNull(json) ? getGson().fromJson(json, type) : null;
        } catch (Throwable e) {
            logError(e, type, json);
            return null;
        }
    }

    public GsonBuilder createGson() {
        final GsonBuilder gson = new GsonBuilder();
        // Names are lowercased for both reading and writing, so a field userName maps to the key
        // "username"; null fields are written instead of omitted.
        gson.serializeNulls().setFieldNamingStrategy(new LowerCaseFieldNaming());
        gson.registerTypeAdapter(Date.class, new DateAdapter(timeZone));
        gson.registerTypeAdapter(DateTime.class, new DateTimeAdapter(timeZone));
        return gson;
    }

    public String formatJson(String json) {
        if (isEmpty(json)) return json;
        try {
            // Only text whose first and last characters are braces or brackets is reformatted;
            // leading whitespace, scalars and parse failures return the input unchanged.
            if (json.startsWith("{") && json.endsWith("}")) {
                final JSONObject jsonObject = new JSONObject(json);
                // Indents by two spaces, then removes every backslash, so an escaped slash a\/b
                // prints as a/b.
                return jsonObject.toString(2).replace("\\", "");
            } else if (json.startsWith("[") && json.endsWith("]")) {
                final JSONArray jsonArray = new JSONArray(json);
                return jsonArray.toString(2).replace("\\", "");
            }
            return json;
        } catch (Throwable ignored) {
            return json;
        }
    }

    public String toJson(Object object) {
        try {
            return !isNull(object) ? getGson().toJson(object) : null;
        } catch (Throwable e) {
            logError(e, object);
            return null;
        }
    }


    public static class LowerCaseFieldNaming implements FieldNamingStrategy {

        @Override
        public String translateName(Field field) {
            // Locale.ROOT keeps the lowercasing independent of the device language, such as
            // Turkish dotted and dotless i.
            return field.getName().toLowerCase(Locale.ROOT);
        }
    }


    public static class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
        public final DateFormat formatter;

        public DateAdapter(final String pattern, TimeZone timeZone) {
            DateFormat formatter;
            // If SimpleDateFormat rejects the pattern, for instance the X offset letter, a pattern
            // with a numeric Z offset like +0530 is used instead.
            try {
                formatter = new SimpleDateFormat(pattern, Locale.US);
                formatter.setTimeZone(timeZone);
            } catch (Throwable e) {
                formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
                formatter.setTimeZone(timeZone);
            }
            this.formatter = formatter;
        }

        public DateAdapter(TimeZone timeZone) {
            this("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", timeZone);
        }

        @Override
        public synchronized Date deserialize(JsonElement paramJsonElement, Type paramType, JsonDeserializationContext paramJsonDeserializationContext) {
            String source = null;
            try {
                final JsonPrimitive primitive = paramJsonElement.getAsJsonPrimitive();
                // Numbers are epoch milliseconds; a non-primitive element is logged and leaves
                // source null, giving null.
                if (primitive.isNumber())
                    return new Date(primitive.getAsLong());
                source = primitive.getAsString();
            } catch (Exception e) {
                getSharedKit().logError(e, paramJsonElement);
            }
            if (source == null || source.length() == 0)
                return null;
            // The configured pattern is tried first, then Gson's lenient ISO 8601 parser; if both
            // fail, the error is logged and null returned.
            try {
                return formatter.parse(source);
            } catch (Throwable e1) {
                try {
                    return ISO8601Utils.parse(source, new ParsePosition(0));
                } catch (Throwable e2) {
                    getSharedKit().logError(e2, source);
                }
            }
            return null;
        }

        @Override
        public synchronized JsonElement serialize(Date paramDate, Type paramType, JsonSerializationContext paramJsonSerializationContext) {
            // null serializes as an empty string, which deserialize turns back into null.
            if (paramDate == null)
                return new JsonPrimitive("");
            try {
                return new JsonPrimitive(formatter.format(paramDate));
            } catch (Throwable e) {
                // The fallback writes ISO 8601 with milliseconds in UTC.
                return new JsonPrimitive(ISO8601Utils.format(paramDate, true));
            }
        }
    }

    public static class DateTimeAdapter implements JsonSerializer<DateTime>, JsonDeserializer<DateTime> {
        public final DateTimeFormatter formatter;

        public DateTimeAdapter(TimeZone timeZone) {
            DateTimeFormatter formatter;
            try {
                // ZZ prints the offset with a colon, Z without; this formatter is only used for
                // writing.
                formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ").withZone(DateTimeZone.forTimeZone(timeZone));
            } catch (Exception e) {
                formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ").withZone(DateTimeZone.forTimeZone(timeZone));
            }
            this.formatter = formatter;
        }

        @Override
        public synchronized DateTime deserialize(JsonElement paramJsonElement, Type paramType, JsonDeserializationContext paramJsonDeserializationContext) {
            try {
            final JsonPrimitive primitive = paramJsonElement.getAsJsonPrimitive();
            // Numbers are epoch milliseconds; strings go to the DateTime(Object) constructor,
            // which parses ISO 8601 text, not this adapter's pattern. Any failure is logged and
            // gives null.
            if (primitive.isNumber())
                 return new DateTime(primitive.getAsLong());
                else
                 return new DateTime(primitive.getAsString());
            } catch (Throwable e) {
                getSharedKit().logError(e, paramJsonElement);
            }
            return null;
        }

        @Override
        public synchronized JsonElement serialize(DateTime paramDate, Type paramType, JsonSerializationContext paramJsonSerializationContext) {
            // null becomes an empty string; otherwise the value is printed in the configured zone.
            if (paramDate == null)
                return new JsonPrimitive("");
            final String value = formatter.print(paramDate);
            return new JsonPrimitive(value);
        }
    }
}
