/*
 * Shows one SmsItem as label and value rows. data must be set before the view is created, and with
 * no data the list stays empty.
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
import app.ext.findStatusOrOther
import app.ext.formatDate
import app.model.SmsItem

/** The detail of one SMS record from the server. */
class SmsDetailFragment : BaseDialogFragment() {
    var data: SmsItem? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val list = LinearLayout(context)
        list.orientation = LinearLayout.VERTICAL
        list.setPadding(32, 32, 32, 32)
        val item = data
        if (item != null) {
            // Built as pairs so that one loop lays out every row the same way, in this order.
            val rows = listOf(
                "手机号码" to item.recipientPhone,
                "运单号" to item.billCode,
                "快递公司" to item.corpType.findStatusOrOther().label,
                "编号" to item.serialNumber,
                "发送状态" to item.gpsMsgSendStatusName,
                "发送时间" to item.sendTime.formatDate(),
                "计费条数" to item.cost.toString(),
                "失败原因" to item.failedReason,
                "短信内容" to item.smsContent
            )
            for ((label, value) in rows) {
                // A null value prints as an empty string after the label, so a record with no
                // failure reason still gets its row.
                list.addView(TextView(context).apply { text = "$label：${value ?: ""}"; setPadding(0, 12, 0, 12) })
            }
        }
        return ScrollView(context).apply { addView(list) }
    }

    override fun onInitView() {
        super.onInitView()
        setTitle("短信详情")
    }
}
