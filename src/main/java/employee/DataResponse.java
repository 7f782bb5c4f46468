package employee;

import java.util.List;

import q9.c_2;

/**
 * No initializer or setter, so getData can return null.
 */
public final class DataResponse {
    @c_2("data")
    private List<CourierAccount> data;

    public final List<CourierAccount> getData() {
        return this.data;
    }
}
