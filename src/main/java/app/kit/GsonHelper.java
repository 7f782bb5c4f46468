package app.kit;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class GsonHelper extends KitBase {
    public p9.f_2 gson;
    public TimeZone timeZone = TimeZone.getDefault();

    static {
        TimeZone.getTimeZone("UTC");
    }

    public final p9.f_2 getGson() {
        // When no instance is set, a new one is built on every call and never stored.
        return gson == null ? createGson().b() : gson;
    }

    public <T> T fromJson(String json, Class<T> type) {
        try {
            // Null input yields null without touching the parser; parse failures are logged along
            // with the target type and the input.
            return !isNull(json) ? getGson().h(json, type) : null;
        } catch (Throwable e) {
            logError(e, type, json);
            return null;
        }
    }

    public <T> T fromJson(String json, Type type) {
        try {
            return !isNull(json) ? getGson().i(json, type) : null;
        } catch (Throwable e) {
            logError(e, type, json);
            return null;
        }
    }

    public p9.g_2 createGson() {
        final p9.g_2 gson = new p9.g_2();
        // Every field is keyed by its lowercased name, so "userName" reads and writes the key
        // "username".
        gson.d().e(new LowerCaseFieldNaming());
        gson.c(Date.class, new DateAdapter(timeZone));
        gson.c(xe.b_2.class, new DateTimeAdapter(timeZone));
        return gson;
    }

    public String formatJson(String json) {
        if (isEmpty(json)) return json;
        try {
            // Only text wrapped in matching braces or brackets is reformatted; anything else, and
            // any parse failure, comes back unchanged.
            if (json.startsWith("{") && json.endsWith("}")) {
                final JSONObject jsonObject = new JSONObject(json);
                // Indents by two spaces and strips every backslash, including ones that escaped
                // quotes, so the output is for display only.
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
            return !isNull(object) ? getGson().q(object) : null;
        } catch (Throwable e) {
            logError(e, object);
            return null;
        }
    }


    public static class LowerCaseFieldNaming implements p9.e_2 {

        @Override
        public String d(Field field) {
            return field.getName().toLowerCase();
        }
    }


    /**
     * Formatter access is synchronized because SimpleDateFormat keeps mutable state and one
     * adapter may be shared across threads.
     */
    public static class DateAdapter implements p9.s_2<Date>, p9.k_2<Date> {
        public final DateFormat formatter;

        public DateAdapter(final String pattern, TimeZone timeZone) {
            DateFormat formatter;
            try {
                formatter = new SimpleDateFormat(pattern, Locale.US);
                formatter.setTimeZone(timeZone);
            } catch (Throwable e) {
                // Fallback pattern used when the given pattern is rejected; Z writes offsets like
                // +0000 instead of +00:00.
                formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
                formatter.setTimeZone(timeZone);
            }
            this.formatter = formatter;
        }

        public DateAdapter(TimeZone timeZone) {
            this("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", timeZone);
        }

        @Override
        public synchronized Date a(p9.l_2 paramJsonElement, Type paramType, p9.j_2 paramJsonDeserializationContext) {
            String source = null;
            try {
                final p9.q_2 primitive = paramJsonElement.h();
                // A numeric value is read as epoch milliseconds, so 0 becomes the epoch itself.
                if (primitive.y())
                    return new Date(primitive.s());
                source = primitive.v();
            } catch (Exception e) {
                getSharedKit().logError(e, paramJsonElement);
            }
            // Empty or unreadable values become null instead of failing the whole parse.
            if (source == null || source.length() == 0)
                return null;
            try {
                return formatter.parse(source);
            } catch (Throwable e1) {
                try {
                    // Second attempt with another parser when the configured pattern does not
                    // match the text.
                    return t9.a_2.f(source, new ParsePosition(0));
                } catch (Throwable e2) {
                    getSharedKit().logError(e2, source);
                }
            }
            return null;
        }

        @Override
        public synchronized p9.l_2 b(Date paramDate, Type paramType, p9.r_2 paramJsonSerializationContext) {
            // A null date is written as an empty string, not as JSON null.
            if (paramDate == null)
                return new p9.q_2("");
            try {
                return new p9.q_2(formatter.format(paramDate));
            } catch (Throwable e) {
                return new p9.q_2(t9.a_2.b(paramDate, true));
            }
        }
    }

    public static class DateTimeAdapter implements p9.s_2<xe.b_2>, p9.k_2<xe.b_2> {
        public final cf.b_2 formatter;

        public DateTimeAdapter(TimeZone timeZone) {
            cf.b_2 formatter;
            try {
                // If the first pattern is rejected, a single-Z pattern is tried with the same
                // zone.
                formatter = cf.a_2.b("yyyy-MM-dd'T'HH:mm:ss.SSSZZ").p(xe.f_2.g(timeZone));
            } catch (Exception e) {
                formatter = cf.a_2.b("yyyy-MM-dd'T'HH:mm:ss.SSSZ").p(xe.f_2.g(timeZone));
            }
            this.formatter = formatter;
        }

        @Override
        public synchronized xe.b_2 a(p9.l_2 paramJsonElement, Type paramType, p9.j_2 paramJsonDeserializationContext) {
            try {
            final p9.q_2 primitive = paramJsonElement.h();
            // Numbers are taken as epoch milliseconds and anything else as text; a failure yields
            // null.
            if (primitive.y())
                 return new xe.b_2(primitive.s());
                else
                 return new xe.b_2(primitive.v());
            } catch (Throwable e) {
                getSharedKit().logError(e, paramJsonElement);
            }
            return null;
        }

        @Override
        public synchronized p9.l_2 b(xe.b_2 paramDate, Type paramType, p9.r_2 paramJsonSerializationContext) {
            if (paramDate == null)
                return new p9.q_2("");
            final String value = formatter.e(paramDate);
            return new p9.q_2(value);
        }
    }
}
