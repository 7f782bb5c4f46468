/*
 * Gson-mapped reply whose data key holds a list of CourierAccount. An absent key leaves the list
 * null.
 */
package employee;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public final class DataResponse {
    @SerializedName("data")
    private List<CourierAccount> data;

    public final List<CourierAccount> getData() {
        return this.data;
    }
}
