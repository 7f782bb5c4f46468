/*
 * Request body for a dispatch query, serialized with Gson under the keys shown: a list of query
 * type codes and a from/to time window. Only setters exist, so the values leave solely through
 * serialization.
 */
package sign.query;

import java.util.List;
import com.google.gson.annotations.SerializedName;
import org.joda.time.DateTime;

public final class DispatchQuery {

    @SerializedName("todispatchquerytypelist")
    private List<Integer> dispatchQueryTypes;
    @SerializedName("fromtime")
    private DateTime fromTime;
    @SerializedName("totime")
    private DateTime toTime;

    public final void setFromTime(DateTime fromTime) {
        this.fromTime = fromTime;
    }

    public final void setDispatchQueryTypes(List<Integer> dispatchQueryTypes) {
        this.dispatchQueryTypes = dispatchQueryTypes;
    }

    public final void setToTime(DateTime toTime) {
        this.toTime = toTime;
    }
}
