/*
 * Keeps running decode counts and mean costs for one decoder under one event name. fromEvent
 * starts a zeroed record and passes the first event through update, so a new record already counts
 * one decode. Later events go to update, and reports of wrong results go to updateError; both
 * stamp updatedTime with the current clock. toJson writes every field under its own name,
 * including updatedTime, which has no getter.
 */
package com.ixvoro.android.zview.manager.analysis;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decode statistics of one decoder under one event name: how many decodes ran, how many gave a
 * result, how many of those results were reported wrong (corrected), and the mean times.
 */
public final class Statistics {
    private final String eventName;
    private final String decoderId;
    private int totalCount;
    private int decodedCount;
    private int correctedCount;
    private long averageMillis;
    private long averageDecodedMillis;
    /**
     * Wall-clock milliseconds of the last update or updateError call; the constructor stores
     * whatever value it is given.
     */
    private long updatedTime;

    public Statistics(String eventName, String decoderId, int totalCount, int decodedCount, int correctedCount,
                      long averageMillis, long averageDecodedMillis, long updatedTime) {
        this.eventName = eventName;
        this.decoderId = decoderId;
        this.totalCount = totalCount;
        this.decodedCount = decodedCount;
        this.correctedCount = correctedCount;
        this.averageMillis = averageMillis;
        this.averageDecodedMillis = averageDecodedMillis;
        this.updatedTime = updatedTime;
    }

    public static Statistics fromEvent(Event event) {
        Statistics statistics = new Statistics(event.getName(), event.getDecoderId(), 0, 0, 0, 0, 0, 0);
        statistics.update(event);
        return statistics;
    }

    /** One more decode: the means take in its cost, the decoded mean only when it gave a result. */
    public void update(Event event) {
        long cost = event.getCostMillis();
        // Uses the old totalCount, so it must come before the increment. Long division truncates:
        // a mean of 10 over 3 decodes plus a 13 ms decode gives 43/4 = 10, not 10.75.
        averageMillis = (averageMillis * totalCount + cost) / (totalCount + 1);
        totalCount++;
        if (event.isDecoded()) {
            // The same running mean, taken over successful decodes only, so averageDecodedMillis
            // stays 0 until some decode gives a result.
            averageDecodedMillis = (averageDecodedMillis * decodedCount + cost) / (decodedCount + 1);
            decodedCount++;
        }
        updatedTime = System.currentTimeMillis();
    }

    /** A result this decoder gave (already counted) was reported wrong. */
    public void updateError(Event event) {
        // Only the count changes: the event argument is not read, and the means and totals stay as
        // they were.
        correctedCount++;
        updatedTime = System.currentTimeMillis();
    }

    public static JSONObject toJson(Statistics s) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("eventName", s.eventName);
        json.put("decoderId", s.decoderId);
        json.put("totalCount", s.totalCount);
        json.put("decodedCount", s.decodedCount);
        json.put("correctedCount", s.correctedCount);
        json.put("averageMillis", s.averageMillis);
        json.put("averageDecodedMillis", s.averageDecodedMillis);
        json.put("updatedTime", s.updatedTime);
        return json;
    }

    public String getEventName() {
        return eventName;
    }

    public String getDecoderId() {
        return decoderId;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getDecodedCount() {
        return decodedCount;
    }

    public int getCorrectedCount() {
        return correctedCount;
    }

    public long getAverageMillis() {
        return averageMillis;
    }

    public long getAverageDecodedMillis() {
        return averageDecodedMillis;
    }
}
