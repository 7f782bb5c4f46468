/*
 * Lays out one recharge order as label and value rows. setData must run before the view is built,
 * and with no data nothing is shown.
 */
package app.sms2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.base.BaseDialogFragment
import app.ext.formatDate
import app.model.RechargeInfo

/** The detail of one SMS recharge order. */
class SmsRechargeDetailFragment : BaseDialogFragment() {
    private var data: RechargeInfo? = null

    fun setData(info: RechargeInfo) {
        data = info
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val list = LinearLayout(context)
        list.orientation = LinearLayout.VERTICAL
        list.setPadding(32, 32, 32, 32)
        val info = data
        if (info != null) {
            // Mutable so that the package rows can be appended after the fixed ones.
            val rows = mutableListOf(
                "订单号" to info.orderCode,
                "订单状态" to info.orderStatusName,
                "订单金额" to "${info.totalPrice}元",
                "实付金额" to "${info.actualPaymentAmount ?: 0.0}元",
                "支付方式" to info.paymentTypeName,
                "支付时间" to info.paymentTime.formatDate()
            )
            // Adds one row per order detail. Example: details with volumes 100 and null add rows
            // reading 100 and 0, each followed by the unit.
            info.orderDetailList?.forEach { rows.add("短信套餐" to "${it.planVolume ?: 0}条") }
            for ((label, value) in rows) {
                // Null values print as empty text after the label.
                list.addView(TextView(context).apply { text = "$label：${value ?: ""}"; setPadding(0, 12, 0, 12) })
            }
        }
        return ScrollView(context).apply { addView(list) }
    }

    override fun onInitView() {
        super.onInitView()
        setTitle("充值详情")
    }
}
