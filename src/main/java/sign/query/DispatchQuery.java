package sign.query;

import java.util.List;
import q9.c_2;
import xe.b_2;

/**
 * Setter-only request holder; any field that is never set stays null.
 */
public final class DispatchQuery {

    @c_2("todispatchquerytypelist")
    private List<Integer> dispatchQueryTypes;
    @c_2("fromtime")
    private b_2 fromTime;
    @c_2("totime")
    private b_2 toTime;

    public final void setFromTime(b_2 fromTime) {
        this.fromTime = fromTime;
    }

    public final void setDispatchQueryTypes(List<Integer> dispatchQueryTypes) {
        this.dispatchQueryTypes = dispatchQueryTypes;
    }

    public final void setToTime(b_2 toTime) {
        this.toTime = toTime;
    }
}
