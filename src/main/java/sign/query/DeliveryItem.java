package sign.query;

import java.util.ArrayList;
import java.util.List;
import q9.c_2;
import app.waybill.WaybillDetail;
import xe.b_2;

public final class DeliveryItem extends WaybillDetail {

    @c_2("problemlist")
    private List<TrackItem> problems;

    @c_2("scantime")
    private b_2 scanTime;

    /**
     * Starts as an empty list, so the getter is non-null unless the field is later assigned null.
     */
    @c_2("smsrecordlist")
    private List<Integer> smsRecords = new ArrayList<>();

    public final List<TrackItem> getProblems() {
        return problems;
    }

    public final b_2 getScanTime() {
        // An unset scan time is replaced by b_2.U() instead of being returned as null.
        return scanTime == null ? b_2.U() : scanTime;
    }

    public final List<Integer> getSmsRecords() {
        return smsRecords;
    }

    /**
     * Marked transient, so Java serialization skips this field.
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
