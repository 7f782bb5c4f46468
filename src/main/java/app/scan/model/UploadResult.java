package app.scan.model;

import com.google.gson.annotations.SerializedName;

/**
 * 上传结果。
 */
public final class UploadResult {
    /**
     * 数据唯一标识。
     */
    @SerializedName("scanguid")
    private String scanGuid;

    /**
     * 运单号。
     */
    @SerializedName("billcode")
    private String billCode;

    /**
     * 错误标志。
     */
    @SerializedName("errorflag")
    private Integer errorFlag;

    /**
     * 错误信息。
     */
    @SerializedName("errormessage")
    private String errorMessage;

    /**
     * Getter for: 运单号。
     */
    public final String getBillCode() {
        return billCode;
    }

    /**
     * Getter for: 错误标志。
     */
    public final Integer getErrorFlag() {
        return errorFlag;
    }

    /**
     * Getter for: 错误信息。
     */
    public final String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Getter for: 数据唯一标识。
     */
    public final String getScanGuid() {
        return scanGuid;
    }

    /**
     * Setter for: 运单号。
     * @param billCode string.
     */
    public final void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    /**
     * Setter for: 错误标志。
     * @param errorFlag integer.
     */
    public final void setErrorFlag(Integer errorFlag) {
        this.errorFlag = errorFlag;
    }

    /**
     * Setter for: 错误信息。
     * @param errorMessage string.
     */
    public final void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Setter for: 数据唯一标识。
     * @param scanGuid string.
     */
    public final void setScanGuid(String scanGuid) {
        this.scanGuid = scanGuid;
    }

    /**
     * 上传是否成功（错误标志为 0 或 13）。
     */
    public final boolean isSuccess() {
        // Both 0 and 13 count as success; a null flag or any other value is failure, which the
        // upload code stores with the failure status.
        return (errorFlag != null && errorFlag == 0) || (errorFlag != null && errorFlag == 13);
    }
}
