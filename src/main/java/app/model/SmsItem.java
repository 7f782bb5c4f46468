/*
 * Holds one sent SMS record as mapped by Gson: recipient, template code and parameters, content,
 * send time and status, courier code and name, cost, sender, bill code and failure reason. Two
 * transient fields, sendChannel and sent, carry local state that Gson neither reads nor writes.
 * The getters and the two setters only read or assign fields.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import courier.CourierCompany;

import com.google.gson.annotations.SerializedName;

/**
 * 短信发送记录对象
 */
public final class SmsItem {

    /**
     * These defaults apply because Gson builds the object through the implicit no-argument
     * constructor. A key missing from the JSON keeps its default, while an explicit JSON null
     * replaces it with null.
     */
    @SerializedName("recordid")
    private String recordId = "";

    @SerializedName("recipientphone") // 客户手机号
    private String recipientPhone = "";

    @SerializedName("smstemplatecode") // 模板编号
    private String smsTemplateCode = "";

    @SerializedName("smstemplateparams")
    private List<SmsTemplateParam> smsTemplateParams = new ArrayList<>();

    @SerializedName("iscredited")
    private boolean isCredited;

    @SerializedName("serialnumber")
    private String serialNumber = "";

    @SerializedName("smscontent")
    private String smsContent = "";

    @SerializedName("sendtime")
    private DateTime sendTime;

    @SerializedName("gpsmssendstatusname")
    private String gpsMsgSendStatusName = "";

    /**
     * Boxed, so it is null when the key is missing.
     */
    @SerializedName("gpsmssendstatus")
    private Integer gpsMsgSendStatus;

    @SerializedName("corptype") // 快递公司代码
    private Integer corpType;

    @SerializedName("corptypename") // 快递公司名称
    private String corpTypeName;

    /**
     * Defaults to 1 when the JSON has no cost key.
     */
    @SerializedName("cost")
    private int cost = 1;

    @SerializedName("sendemployeecode")
    private String sendEmployeeCode = "";

    @SerializedName("billcode")
    private String billCode = "";

    @SerializedName("scantypecode")
    private String scanTypeCode = "";

    /**
     * Not serialized, so it is CourierCompany.OTHER after parsing until code assigns another
     * value.
     */
    public transient CourierCompany sendChannel = CourierCompany.OTHER;

    /**
     * Also transient. It is false after parsing and changes only through setSent.
     */
    public transient boolean sent;

    @SerializedName("failedreason")
    private String failedReason = "";

    public final CourierCompany getSendChannel() {
        return this.sendChannel;
    }

    public final String getBillCode() {
        return this.billCode;
    }

    public final Integer getCorpType() {
        return this.corpType;
    }

    public final int getCost() {
        return this.cost;
    }

    public final String getFailedReason() {
        return this.failedReason;
    }

    public final String getGpsMsgSendStatusName() {
        return this.gpsMsgSendStatusName;
    }

    public final boolean isCredited() {
        return this.isCredited;
    }

    public final String getRecipientPhone() {
        return this.recipientPhone;
    }

    public final DateTime getSendTime() {
        return this.sendTime;
    }

    public final String getSerialNumber() {
        return this.serialNumber;
    }

    public final String getSmsContent() {
        return this.smsContent;
    }

    public final String getSmsTemplateCode() {
        return this.smsTemplateCode;
    }

    public final boolean isSent() {
        return this.sent;
    }

    public final void setRecipientPhone(String recipientPhone) {
        this.recipientPhone = recipientPhone;
    }

    public final void setSent(boolean sent) {
        this.sent = sent;
    }
}
