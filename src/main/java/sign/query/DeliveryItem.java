/*
 * Delivery record deserialized from JSON through Gson, extending WaybillDetail with a problem
 * track list, a scan time and SMS record ids. It also carries confirmed and result, which are
 * transient, so Gson skips them and they hold local state only.
 */
package sign.query;

import java.util.ArrayList;
import java.util.List;
import com.google.gson.annotations.SerializedName;
import app.waybill.WaybillDetail;
import org.joda.time.DateTime;

public final class DeliveryItem extends WaybillDetail {

    @SerializedName("problemlist")
    private List<TrackItem> problems;

    @SerializedName("scantime")
    private DateTime scanTime;

    @SerializedName("smsrecordlist")
    private List<Integer> smsRecords = new ArrayList<>();

    public final List<TrackItem> getProblems() {
        return problems;
    }

    public final DateTime getScanTime() {
        // An unset scan time is replaced by DateTime.now() instead of being returned as null.
        return scanTime == null ? DateTime.now() : scanTime;
    }

    public final List<Integer> getSmsRecords() {
        return smsRecords;
    }

    /**
     * Being transient keeps this out of Gson serialization; it is changed only through
     * setConfirmed.
     */
    public transient boolean confirmed;

    public final Integer getResult() {
        return result;
    }

    public transient Integer result;

    public final boolean isConfirmed() {
        return confirmed;
    }

    public final void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public final void setResult(Integer result) {
        this.result = result;
    }
}
