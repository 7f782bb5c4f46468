/*
 * Holds the name and value of one SMS template parameter. Both default to an empty string and are
 * set through setters.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * 模板参数
 */
public final class SmsTemplateParam {

    @SerializedName("paramname")
    private String paramName = "";

    @SerializedName("paramvalue")
    private String paramValue = "";

    public final void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public final void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }
}
