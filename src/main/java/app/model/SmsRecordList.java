/*
 * Wraps the data list of SMS records; it is null when the JSON lacks data.
 */
package app.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * 短信发送列表数据
 */
public final class SmsRecordList {
    @SerializedName("data")
    private List<SmsItem> data;

    public final List<SmsItem> getData() {
        return this.data;
    }
}
