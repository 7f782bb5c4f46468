/*
 * Holds a temporary credential and reads it from the token service's JSON reply. parseStsResponse
 * walks the top-level object for code, message and data, hands data to parseStsToken, and wraps
 * the results in StsResponse2. Both methods throw IllegalArgumentException when required fields
 * are absent.
 */
package com.ixvoro.android.zview.core.log;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class StsToken {
    public String accessKeyId;
    public String accessKeySecret;
    public String securityToken;
    /**
     * Null when the reply has no expiration field; obtainClient then treats the token as never
     * expiring.
     */
    public Date expiration;

    public StsToken(String accessKeyId, String accessKeySecret, String securityToken, Date expiration) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
        this.expiration = expiration;
    }

    public static final class StsResponse2 {
        public final int code;
        public final String message;
        public final StsToken data;

        public StsResponse2(int code, String message, StsToken data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }
    }

    /**
     * Reads one JSON object and closes the reader, and with it the stream, whether parsing
     * succeeds or throws.
     */
    public static StsResponse2 parseStsResponse(InputStream in) throws IOException, ParseException {
        JsonReader r = new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8));

        StsResponse2 response;
        try {
            r.beginObject();
            String message = null;
            Integer code = null;
            StsToken data = null;

            while (r.hasNext()) {
                String key = r.nextName();
                // Keys match case-insensitively, so "Code" or "CODE" is read as code; unknown keys
                // are skipped.
                if ("code".equalsIgnoreCase(key)) {
                    code = r.nextInt();
                } else if ("message".equalsIgnoreCase(key)) {
                    message = r.nextString();
                } else if ("data".equalsIgnoreCase(key) && r.peek() != JsonToken.NULL) {
                    data = parseStsToken(r);
                } else {
                    r.skipValue();
                }
            }

            r.endObject();
            // code is a boxed Integer so a missing field can be told apart from zero; message may
            // be absent and stays null.
            if (code == null || data == null) {
                throw new IllegalArgumentException();
            }

            response = new StsResponse2(code, message, data);
        } finally {
            r.close();
        }

        return response;
    }


    public static StsToken parseStsToken(JsonReader r) throws IOException, ParseException {
        r.beginObject();
        String accessKeyId = null;
        String accessKeySecret = null;
        String secToken = null;
        Date expiration = null;

        while (r.hasNext()) {
            String key = r.nextName();
            if ("accessKeyId".equalsIgnoreCase(key)) {
                accessKeyId = r.nextString();
            } else if ("accessKeySecret".equalsIgnoreCase(key)) {
                accessKeySecret = r.nextString();
            } else if ("securityToken".equalsIgnoreCase(key)) {
                secToken = r.nextString();
            } else if ("expiration".equalsIgnoreCase(key)) {
                String expStr = r.nextString();
                // Expects a UTC timestamp with a literal Z suffix and no fraction; any other shape
                // raises ParseException, which propagates to the caller.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                expiration = dateFormat.parse(expStr);
            } else {
                r.skipValue();
            }
        }

        r.endObject();
        // The three credential strings are required; expiration is optional.
        if (accessKeyId == null || accessKeySecret == null || secToken == null) {
            throw new IllegalArgumentException();
        }

        return new StsToken(accessKeyId, accessKeySecret, secToken, expiration);
    }
}
