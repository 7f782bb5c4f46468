/*
 * Gson-mapped outcome for one record, where recordid links it to a stored SmsRecord and errorflag
 * decides success.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public final class SendResult {
    @SerializedName("recordid")
    private String recordId;

    @SerializedName("errorflag")
    private Integer errorFlag;

    @SerializedName("errormessage")
    private String errorMessage;

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public String getRecordId() {
        return this.recordId;
    }

    public boolean isSuccess() {
        Integer flag = this.errorFlag;
        // Only errorflag 0 or 13 counts as success, and a missing (null) flag is treated as
        // failure.
        return flag != null && flag == 0 || flag != null && flag == 13;
    }
}
