/*
 * Holds one recharge order as mapped by Gson: amounts, status and payment details, the order lines
 * as OrderItem objects, and creation and update audit fields. Only some fields have getters and
 * there are no setters, so values come from deserialization. equals and hashCode walk all nineteen
 * fields in the same order with null-safe handling, which keeps them consistent. toString prints
 * every field under the label Purchasedata, matching the JSON key TradeData uses for these
 * records.
 */
package app.model;

import java.util.List;

import org.joda.time.DateTime;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

/**
 * 充值记录
 */
public final class RechargeInfo {

    /**
     * Boxed, so it is null when the JSON lacks the key; totalPrice is a primitive and stays 0.0 in
     * that case.
     */
    @SerializedName("actualpaymentamount")
    private Double actualPaymentAmount;

    @SerializedName("createby")
    private String createBy;

    /**
     * createTime is a String, while paymentTime and updateTime are DateTime values.
     */
    @SerializedName("createtime")
    private String createTime;

    @SerializedName("creatorname")
    private String creatorName;

    @SerializedName("discountamount")
    private Integer discountAmount;

    @SerializedName("financesitecode")
    private String financeSiteCode;

    @SerializedName("financesitecodename")
    private String financeSiteCodeName;

    @SerializedName("ordercode")
    private String orderCode;

    /**
     * List equality here compares OrderItem elements with Object.equals, that is by identity,
     * since OrderItem does not override it.
     */
    @SerializedName("orderdetaillist")
    private List<OrderItem> orderDetailList;

    @SerializedName("orderstatus")
    private Integer orderStatus;

    @SerializedName("orderstatusname")
    private String orderStatusName;

    /**
     * The element type is unbounded. Gson therefore fills this list, like source and updateBy,
     * with its default Java types for the JSON it finds: maps, lists, strings, doubles and
     * booleans.
     */
    @SerializedName("paymentserialnumberlist")
    private List<? extends Object> paymentSerialNumberList;

    @SerializedName("paymenttime")
    private DateTime paymentTime;

    @SerializedName("paymenttype")
    private Integer paymentType;

    @SerializedName("paymenttypename")
    private String paymentTypeName;

    @SerializedName("source")
    private Object source;

    /**
     * Primitive, so a missing key leaves 0.0. equals compares it through boxing to Double.
     */
    @SerializedName("totalprice")
    private double totalPrice;

    @SerializedName("updateby")
    private Object updateBy;

    @SerializedName("updatetime")
    private DateTime updateTime;

    public RechargeInfo() {
    }

    public final Double getActualPaymentAmount() {
        return this.actualPaymentAmount;
    }

    public final String getOrderCode() {
        return this.orderCode;
    }

    public final List<OrderItem> getOrderDetailList() {
        return this.orderDetailList;
    }

    public final String getOrderStatusName() {
        return this.orderStatusName;
    }

    public final DateTime getPaymentTime() {
        return this.paymentTime;
    }

    public final String getPaymentTypeName() {
        return this.paymentTypeName;
    }

    public final double getTotalPrice() {
        return this.totalPrice;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof RechargeInfo)) {
            return false;
        } else {
            var other = (RechargeInfo) o;
            if (!Intrinsics.areEqual(this.actualPaymentAmount, other.actualPaymentAmount)) {
                return false;
            } else if (!Intrinsics.areEqual(this.createBy, other.createBy)) {
                return false;
            } else if (!Intrinsics.areEqual(this.createTime, other.createTime)) {
                return false;
            } else if (!Intrinsics.areEqual(this.creatorName, other.creatorName)) {
                return false;
            } else if (!Intrinsics.areEqual(this.discountAmount, other.discountAmount)) {
                return false;
            } else if (!Intrinsics.areEqual(this.financeSiteCode, other.financeSiteCode)) {
                return false;
            } else if (!Intrinsics.areEqual(this.financeSiteCodeName, other.financeSiteCodeName)) {
                return false;
            } else if (!Intrinsics.areEqual(this.orderCode, other.orderCode)) {
                return false;
            } else if (!Intrinsics.areEqual(this.orderDetailList, other.orderDetailList)) {
                return false;
            } else if (!Intrinsics.areEqual(this.orderStatus, other.orderStatus)) {
                return false;
            } else if (!Intrinsics.areEqual(this.orderStatusName, other.orderStatusName)) {
                return false;
            } else if (!Intrinsics.areEqual(this.paymentSerialNumberList, other.paymentSerialNumberList)) {
                return false;
            } else if (!Intrinsics.areEqual(this.paymentTime, other.paymentTime)) {
                return false;
            } else if (!Intrinsics.areEqual(this.paymentType, other.paymentType)) {
                return false;
            } else if (!Intrinsics.areEqual(this.paymentTypeName, other.paymentTypeName)) {
                return false;
            } else if (!Intrinsics.areEqual(this.source, other.source)) {
                return false;
            } else if (!Intrinsics.areEqual((Object) this.totalPrice, other.totalPrice)) {
                return false;
            } else if (!Intrinsics.areEqual(this.updateBy, other.updateBy)) {
                return false;
            } else if (!Intrinsics.areEqual(this.updateTime, other.updateTime)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        // Folds each field hash into result as (result + hash) * 31, in the same order equals
        // uses, with nulls counting as 0. Double.hashCode keeps totalPrice consistent with the
        // boxed comparison in equals. A record with every field null and a total of 0.0 hashes to
        // 0.
        Double amount = this.actualPaymentAmount;
        int result = (amount == null ? 0 : amount.hashCode()) * 31;
        String text = this.createBy;
        result = (result + (text == null ? 0 : text.hashCode())) * 31;
        text = this.createTime;
        result = (result + (text == null ? 0 : text.hashCode())) * 31;
        text = this.creatorName;
        result = (result + (text == null ? 0 : text.hashCode())) * 31;
        Integer number = this.discountAmount;
        result = (result + (number == null ? 0 : number.hashCode())) * 31;
        text = this.financeSiteCode;
        result = (result + (text == null ? 0 : text.hashCode())) * 31;
        text = this.financeSiteCodeName;
        result = (result + (text == null ? 0 : text.hashCode())) * 31;
        text = this.orderCode;
        result = (result + (text == null ? 0 : text.hashCode())) * 31;
        List<?> list = this.orderDetailList;
        result = (result + (list == null ? 0 : list.hashCode())) * 31;
        number = this.orderStatus;
        result = (result + (number == null ? 0 : number.hashCode())) * 31;
        text = this.orderStatusName;
        result = (result + (text == null ? 0 : text.hashCode())) * 31;
        list = this.paymentSerialNumberList;
        result = (result + (list == null ? 0 : list.hashCode())) * 31;
        DateTime time = this.paymentTime;
        result = (result + (time == null ? 0 : time.hashCode())) * 31;
        number = this.paymentType;
        result = (result + (number == null ? 0 : number.hashCode())) * 31;
        text = this.paymentTypeName;
        result = (result + (text == null ? 0 : text.hashCode())) * 31;
        Object value = this.source;
        // The source and totalPrice steps are merged here and the last two are split across lines.
        // Each still follows the same (result + hash) * 31 pattern.
        result = ((result + (value == null ? 0 : value.hashCode())) * 31) + Double.hashCode(this.totalPrice);
        result = result * 31;
        value = this.updateBy;
        result += (value == null ? 0 : value.hashCode());
        result *= 31;
        time = this.updateTime;
        return result + (time == null ? 0 : time.hashCode());
    }

    @Override
    public String toString() {
        // Some label spellings differ from the field names, e.g. orderDetaiList and totalprice, so
        // log searches must use these strings.
        return "Purchasedata(actualPaymentamount=" + this.actualPaymentAmount + ", createby=" + this.createBy + ", createTime=" + this.createTime + ", creatorName=" + this.creatorName + ", discountAmount=" + this.discountAmount + ", financeSiteCode=" + this.financeSiteCode + ", financeSiteCodeName=" + this.financeSiteCodeName + ", orderCode=" + this.orderCode + ", orderDetaiList=" + this.orderDetailList + ", orderStatus=" + this.orderStatus + ", orderStatusName=" + this.orderStatusName + ", paymentSerialNumberList=" + this.paymentSerialNumberList + ", paymentTime=" + this.paymentTime + ", paymentType=" + this.paymentType + ", paymentTypeName=" + this.paymentTypeName + ", source=" + this.source + ", totalprice=" + this.totalPrice + ", updateby=" + this.updateBy + ", updatetime=" + this.updateTime + ")";
    }
}
