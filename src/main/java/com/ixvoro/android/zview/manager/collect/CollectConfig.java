/*
 * Holds per-event sampling rates for three kinds of raw image collection, read from and written
 * back to a JSON array of objects. Each array entry becomes an EventConfig keyed by its event
 * name. An entry named "_all" serves as the fallback for events with no entry of their own;
 * without it, a fallback with all three rates at zero is built. Rates are clamped to the range 0
 * to 1 on construction, so a JSON value of 1.5 is stored as 1 and -0.2 as 0. parseFromJson and
 * convertToJson use the same four keys, so a parsed config can be written back.
 */
package com.ixvoro.android.zview.manager.collect;

import android.text.TextUtils;

import com.ixvoro.android.zview.core.ZLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CollectConfig {

    public static final String ALL_EVENT = "_all";

    /**
     * Keyed by EventConfig.name. When two entries share a name, the later put replaces the earlier
     * one.
     */
    public Map<String, EventConfig> eventConfigs = new HashMap<>();
    public final EventConfig defaultConfig;

    public CollectConfig() {
        defaultConfig = EventConfig.createDefault();
    }

    public CollectConfig(Collection<EventConfig> eventConfigs) {
        for (EventConfig config : eventConfigs) {
            this.eventConfigs.put(config.name, config);
        }
        // When "_all" is present, defaultConfig is the same object that stays in the map, so
        // convertToJson writes it back out.
        defaultConfig = this.eventConfigs.containsKey(ALL_EVENT) ? this.eventConfigs.get(ALL_EVENT) : EventConfig.createDefault();
    }

    public EventConfig getDefaultConfig() {
        return defaultConfig;
    }

    public EventConfig getEventConfig(String eventName) {
        // A null name or an unknown name both resolve to defaultConfig, so callers always get a
        // non-null EventConfig.
        if (eventName == null || !eventConfigs.containsKey(eventName)) {
            return getDefaultConfig();
        }
        return eventConfigs.get(eventName);
    }

    public static final String JSON_PARAM_EVENT = "event";
    public static final String JSON_PARAM_TEL_RAW_RATE = "tel_raw";
    public static final String JSON_PARAM_BAR_RAW_RATE = "bar_raw";
    public static final String JSON_PARAM_BG_RAW_RATE = "bg_raw";

    public static CollectConfig createDefault() {
        return new CollectConfig();
    }

    /**
     * Throws JSONException if the text is not a JSON array, if an element is not an object, or if
     * an element lacks "event". A missing rate key becomes 0, which disables that kind of
     * collection for the event.
     */
    public static CollectConfig parseFromJson(String jsonText) throws JSONException {
        List<EventConfig> events = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(jsonText);
        for (int i = 0, c = jsonArray.length(); i < c; i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String name = jsonObject.getString(JSON_PARAM_EVENT);
            float telRawRate = (float) jsonObject.optDouble(JSON_PARAM_TEL_RAW_RATE, 0);
            float barRawRate = (float) jsonObject.optDouble(JSON_PARAM_BAR_RAW_RATE, 0);
            float bgRawRate = (float) jsonObject.optDouble(JSON_PARAM_BG_RAW_RATE, 0);
            events.add(new EventConfig(name, telRawRate, barRawRate, bgRawRate));
        }
        return new CollectConfig(events);
    }

    /**
     * A config built by the no-arg constructor has an empty map, so it serialises to an empty
     * array. If a put fails, the error is logged and the entries added before it are still
     * returned.
     */
    public static String convertToJson(CollectConfig config) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (EventConfig eventConfig : config.eventConfigs.values()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(JSON_PARAM_EVENT, eventConfig.name);
                jsonObject.put(JSON_PARAM_TEL_RAW_RATE, eventConfig.telRawRate);
                jsonObject.put(JSON_PARAM_BAR_RAW_RATE, eventConfig.barRawRate);
                jsonObject.put(JSON_PARAM_BG_RAW_RATE, eventConfig.bgRawRate);
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            ZLog.w("CollectConfig", "toJsonText error", e);
        }
        return jsonArray.toString();
    }

    public static class EventConfig {
        public final String name;
        public final float telRawRate;
        public final float barRawRate;
        public final float bgRawRate;

        public EventConfig(String name, float telRawRate, float barRawRate, float bgRawRate) {
            this.name = name;
            this.telRawRate = clamp(telRawRate);
            this.barRawRate = clamp(barRawRate);
            this.bgRawRate = clamp(bgRawRate);
        }

        /**
         * Uses the "_all" name, so the result matches what the collection constructor looks up as
         * the fallback.
         */
        public static EventConfig createDefault() {
            return new EventConfig(CollectConfig.ALL_EVENT, 0f, 0f, 0f);
        }

        /**
         * Inputs of 0 and 1 are returned unchanged, so the range includes both ends.
         */
        private static float clamp(float rate) {
            if (rate < 0) {
                return 0;
            }
            if (rate > 1) {
                return 1;
            }
            return rate;
        }

        /**
         * Equality compares names only: two configs for the same event with different rates are
         * equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (obj instanceof EventConfig) {
                return TextUtils.equals(((EventConfig) obj).name, name);
            }
            return false;
        }
    }
}
