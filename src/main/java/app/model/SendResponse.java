/*
 * Gson target for a JSON object whose data array is read as a list of SendResult entries.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class SendResponse {
    @SerializedName("data")
    private List<SendResult> data;

    public List<SendResult> getData() {
        return this.data;
    }
}
