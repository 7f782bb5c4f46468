/*
 * Holds a waybill detail as parsed by Gson through the SerializedName keys. It also offers getters
 * that mask the bill code, the recipient's mobile number and the address for display. Most setters
 * are private, so callers read the parsed values without changing them.
 */
package app.waybill

import com.google.gson.annotations.SerializedName
import courier.CourierCompany
import app.ext.findStatusByCode
import label.DeliveryLabel
import app.scan.model.CorpBindResult

open class WaybillDetail {

    //运单信息
    @SerializedName("waybillinfo")
    private var waybillInfo: ParcelContact? = null

    @SerializedName("billcode")
    private var billCode: String? = null

    // 可以寄存的快递公司列表
    @SerializedName("corptypelist")
    private var corpTypeList: List<Int>? = null

    // 已经寄存的快递公司列表
    @SerializedName("corpbindresults")
    var corpBindResults: List<CorpBindResult>? = null
        private set

    // 是否到件
    @SerializedName("hasarrive")
    var hasArrive: Boolean? = null
        private set

    // 是否出件
    @SerializedName("hasdispatch")
    var hasDispatch: Boolean? = null
        private set

    // 是否签收
    @SerializedName("hassign")
    var hasSign: Boolean? = null
        private set

    // 短信余额
    @SerializedName("smsavailablevolume")
    private var smsAvailableVolume: Int? = 0

    //图片上传可用天数
    @SerializedName("imagebackupavailabledays")
    var imageBackupAvailableDays: Long = 0
        private set
    //标签信息
    @SerializedName("interceptlist")
    var interceptList: List<DeliveryLabel>? = null
        private set

    /**
     * Kotlin's Transient marks the JVM field transient, which Gson skips by default. The value is
     * therefore neither read from nor written to the JSON.
     */
    @Transient
    var stateFlag = 0

    @SerializedName("productinfo")
    private var productInfo :ProductInfo? =null


    /**
     * Builds a new list on every access. Each code is mapped with findStatusByCode, and codes that
     * map to null are dropped. A null code list gives an empty list.
     */
    val corpTypeItems: List<CourierCompany>
        get() {
            val items = mutableListOf<CourierCompany>()
            corpTypeList?.let {
                for (corpType in it) {
                    corpType.findStatusByCode()?.let {
                        items.add(it)
                    }
                }
            }
            return items
        }

    fun getWaybillInfo():ParcelContact?{
        return waybillInfo
    }

    fun getBillCode(): String? {
        return billCode;
    }

    fun getCorpTypeList():List<Int>?{
        return corpTypeList;
    }

    /**
     * Null or empty codes give an empty string, and codes of seven characters or fewer are
     * returned unchanged. Longer codes keep their first and last four characters around "****":
     * "1234567890" becomes "1234****7890" and "12345678" becomes "1234****5678".
     */
    val maskedBillCode: String?
        get() {
            return if (billCode.isNullOrEmpty()) {
                ""
            } else if (billCode!!.length > 7) {
                billCode!!.replaceRange(4, billCode!!.length - 4, "****")
            } else {
                billCode
            }
        }

    val waybillText get() = waybillInfo?.name ?: ""


    /**
     * Only the first character of the mobile number is kept. "13800000000" becomes "1**", and a
     * missing number gives "**".
     */
    val maskedWaybillText: String
        get() {
            val mobile: String?
            mobile = waybillInfo?.mobile
            return if (mobile.isNullOrEmpty()) {
                "**"
            } else {
                mobile.substring(0, 1) + "**"
            }
        }


    /**
     * For addresses longer than 7 characters, the end index is always the full length, so only the
     * first three characters remain before "****". "ABCDEFGHIJ" becomes "ABC****".
     */
    val maskedWaybillAddress: String?
        get() {
            val address: String?
            address = waybillInfo?.address
            return if (address.isNullOrEmpty()) {
                "****"
            } else if (address.length > 7) {
                address.replaceRange(3, kotlin.math.max(7,address.length), "****")
            } else {
                address
            }
        }

    /**
     * A null volume counts as zero, so null, zero and negative balances all report empty.
     */
    fun isSmsVolumeEmpty(): Boolean {
        return (smsAvailableVolume ?: 0) <= 0
    }
}
