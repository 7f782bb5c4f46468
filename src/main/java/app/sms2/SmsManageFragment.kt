/*
 * Builds a column with a statistics line, a balance line and eight text entries, and sends each
 * tap to the screen named by that entry. Both lines are requested again in onResume, so they
 * refresh on every resume rather than only once.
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
import app.transfer.RechargeFragment
import com.gp.android.prirobex.core.AppManager

/**
 * The SMS hub of the home menu: today's statistics and the balance, and the way to every SMS
 * screen (send, templates, records, resend, consume and recharge records, recharge).
 */
class SmsManageFragment : BaseDialogFragment() {
    private val repository = AppManager.getInstance().createSmsRepository()
    private lateinit var statisticsText: TextView
    private lateinit var balanceText: TextView
    private val entries = mutableListOf<TextView>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(32, 32, 32, 32)
        statisticsText = TextView(context)
        balanceText = TextView(context)
        root.addView(statisticsText)
        root.addView(balanceText)
        entries.clear()
        // These labels are also the keys of the when in onInitView. Changing a label here without
        // changing it there leaves that entry doing nothing.
        for (name in listOf("发送短信", "模板管理", "短信记录", "失败重发", "待发送短信", "消费记录", "充值记录", "短信充值")) {
            val view = TextView(context).apply { text = name; setPadding(0, 32, 0, 32) }
            entries.add(view)
            root.addView(view)
        }
        return ScrollView(context).apply { addView(root) }
    }

    override fun onInitView() {
        super.onInitView()
        setTitle("短信管理")
        setOnClickListeners(entries) {
            // Dispatch goes by the tapped view's text, so an entry whose text matches no branch is
            // ignored.
            when ((it as TextView).text.toString()) {
                "发送短信" -> SendSmsFragment().showAsFragment()
                "模板管理" -> TempManageFragment().showAsFragment()
                "短信记录" -> SmsRecordFragment().showAsFragment()
                "失败重发" -> SmsResendFragment().showAsFragment()
                "待发送短信" -> SmsResendFragment2().showAsFragment()
                "消费记录" -> ConsumeRecordFragment().showAsFragment()
                "充值记录" -> RechargeRecordFragment().showAsFragment()
                "短信充值" -> RechargeFragment().apply { smsMode = true }.showAsFragment()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        repository.loadLastSmsInfo(this).observe(this) {
            // Example: 10 sent with 9 successes and 1 failure fill the three numbers in that
            // order, from sendSumCount, sendSuccessCount and sendFailedCount.
            statisticsText.text = "今日发送：${it.sendSumCount}条，成功${it.sendSuccessCount}条，失败${it.sendFailedCount}条"
        }
        repository.observeSmsCount(this).observe(this) {
            balanceText.text = "短信余额：${it}条"
        }
    }
}
