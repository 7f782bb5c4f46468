package employee;

import q9.c_2;

/**
 * Both fields start null, and the setters accept null.
 */
public final class OperatorInfo {
    @c_2("code")
    private String code;
    @c_2("name")
    private String name;

    public final String getCode() {
        return this.code;
    }

    public final String getName() {
        return this.name;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final void setName(String name) {
        this.name = name;
    }
}
