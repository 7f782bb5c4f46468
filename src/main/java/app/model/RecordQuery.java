/*
 * Holds the filter for an SMS record query, serialized by Gson. Setters cover only the time range
 * and keyword; status codes are added through the list getter.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import com.google.gson.annotations.SerializedName;

/**
 * 短信记录查询对象
 */
public final class RecordQuery {

    /**
     * Strings default to empty and the list to a new ArrayList, so Gson, which skips null fields
     * by default, still writes these keys. The unset times are omitted.
     */
    @SerializedName("recordid")
    private String recordId = "";

    @SerializedName("billcode")
    private String billCode = "";

    @SerializedName("serialnumber")
    private String serialNumber = "";

    @SerializedName("fromtime")
    private DateTime fromTime;

    @SerializedName("likewords")
    private String likeWords = "";

    @SerializedName("recipientphone")
    private String recipientPhone = "";

    @SerializedName("totime")
    private DateTime toTime;

    @SerializedName("gpsmssendstatus")
    private List<Integer> gpsMsgSendStatus = new ArrayList<>();

    public final List<Integer> getGpsMsgSendStatus() {
        return this.gpsMsgSendStatus;
    }

    public final void setFromTime(DateTime fromTime) {
        this.fromTime = fromTime;
    }

    public final void setLikeWords(String likeWords) {
        this.likeWords = likeWords;
    }

    public final void setToTime(DateTime toTime) {
        this.toTime = toTime;
    }
}
