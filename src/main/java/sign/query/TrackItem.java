package sign.query;

import q9.c_2;
import xe.b_2;

public final class TrackItem {

    @c_2("typeid")
    private String typeId;
    @c_2("typecode")
    private String typeCode;
    @c_2("corptype")
    private Integer corpType;
    @c_2("scantime")
    private b_2 scanTime;
    @c_2("scanemployee")
    private String scanEmployee;

    /**
     * Only scanTime has an accessor; the other fields are stored but not exposed here.
     */
    public final b_2 getScanTime() {
        return scanTime;
    }
}
