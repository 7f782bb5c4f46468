/*
 * Code and name pair that Gson maps under the code and name keys.
 */
package employee;

import com.google.gson.annotations.SerializedName;

public final class OperatorInfo {
    @SerializedName("code")
    private String code;
    @SerializedName("name")
    private String name;

    public final String getCode() {
        return this.code;
    }

    // added for account.AccountSettingFragment, which calls the code userCode
    public final String getUserCode() {
        // Alias over the same code field: a value set through setCode or setUserCode reads back
        // unchanged through getCode and getUserCode. No separate userCode key exists in JSON.
        return getCode();
    }

    // added for account.AccountSettingFragment
    public final void setUserCode(String userCode) {
        setCode(userCode);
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
