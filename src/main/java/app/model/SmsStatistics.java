/*
 * Holds the total, successful and failed SMS send counts as mapped by Gson. Each is a primitive
 * int, so a missing key reads as 0.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * 短信统计
 */
public final class SmsStatistics {

    @SerializedName("sendsumcount")
    private int sendSumCount;

    @SerializedName("sendsuccesscount")
    private int sendSuccessCount;

    @SerializedName("sendfailedcount")
    private int sendFailedCount;

    public SmsStatistics() {

    }

    public final int getSendFailedCount() {
        return this.sendFailedCount;
    }

    public final int getSendSuccessCount() {
        return this.sendSuccessCount;
    }

    public final int getSendSumCount() {
        return this.sendSumCount;
    }
}
