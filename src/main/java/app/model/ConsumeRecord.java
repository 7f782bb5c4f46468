/*
 * Holds one consumption record mapped by Gson: a list of trade codes, a trade date and a trade
 * volume, with no setters. equals, hashCode and toString all cover these three fields, so records
 * with equal values act as one key in hash-based collections.
 */
package app.model;

import java.util.List;

import org.joda.time.DateTime;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

/**
 * 消费记录
 */
public final class ConsumeRecord {

    @SerializedName("tradecodes")
    private List<String> tradeCodes;

    @SerializedName("tradedate")
    private DateTime tradeDate;

    @SerializedName("tradevolume")
    private long tradeVolume;

    public ConsumeRecord() {
    }

    public final DateTime getTradeDate() {
        return tradeDate;
    }

    public final long getTradeVolume() {
        return tradeVolume;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof ConsumeRecord)) {
            return false;
        } else {
            var other = (ConsumeRecord) o;
            if (!Intrinsics.areEqual(this.tradeCodes, other.tradeCodes)) {
                return false;
            } else if (!Intrinsics.areEqual(this.tradeDate, other.tradeDate)) {
                return false;
            } else {
                return this.tradeVolume == other.tradeVolume;
            }
        }
    }

    @Override
    public int hashCode() {
        List<String> codes = this.tradeCodes;
        // Combines the field hashes as (codes * 31 + date) * 31 + volume, with null fields
        // counting as 0, over the same fields equals compares.
        int result = (codes == null ? 0 : codes.hashCode()) * 31;
        DateTime date = this.tradeDate;
        return ((result + (date != null ? date.hashCode() : 0)) * 31) + Long.hashCode(this.tradeVolume);
    }

    @Override
    public String toString() {
        return "Expensesdata(tradeCodes=" + this.tradeCodes + ", tradeDate=" + this.tradeDate + ", tradeVolume=" + this.tradeVolume + ")";
    }
}
