/*
 * Gson-mapped validation outcome that splits CourierAccount entries into errorlist and
 * successlist. Each list is null if its key is absent.
 */
package employee;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public final class ValidateResult {
    @SerializedName("errorlist")
    private List<CourierAccount> errorList;
    @SerializedName("successlist")
    private List<CourierAccount> successList;

    public final List<CourierAccount> getErrorList() {
        return this.errorList;
    }

    public final List<CourierAccount> getSuccessList() {
        return this.successList;
    }
}
