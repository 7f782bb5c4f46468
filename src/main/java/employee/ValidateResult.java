package employee;

import java.util.List;

import q9.c_2;

/**
 * Neither list is initialized, so either getter may return null.
 */
public final class ValidateResult {
    @c_2("errorlist")
    private List<CourierAccount> errorList;
    @c_2("successlist")
    private List<CourierAccount> successList;

    public final List<CourierAccount> getErrorList() {
        return this.errorList;
    }

    public final List<CourierAccount> getSuccessList() {
        return this.successList;
    }
}
