/*
 * Asks, in a non-cancelable dialog, whether to recharge the SMS balance or to cancel, and reports
 * the choice to the caller. Cancel posts true and closes at once. Recharge opens RechargeFragment
 * in SMS mode and keeps this dialog open until that screen's callback runs, then posts false and
 * closes.
 */
package app.sms

import android.os.Bundle
import app.base.BaseDialogFragment
import app.binding.ChargeDialogBinding
import com.gp.android.prirobex.R
import app.transfer.RechargeFragment

class SmsBalanceFragment : BaseDialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.scan_sms_balance)
    }

    override fun onInitView() {
        super.onInitView()
        setCancelable(false)
        val binding = ChargeDialogBinding.bind(requireView())

        val views = listOf(
            binding.tvCharge,
            binding.tvCancel
        )
        setOnClickListeners(views) {
            when (it) {
                binding.tvCharge -> {
                    val fragment = RechargeFragment()
                    fragment.smsMode = true
                    fragment.putCallbackByUuid {
                        postResultToSelf(false)
                        dismissFragment()
                    }.showAsFragment()
                }
                binding.tvCancel -> {
                    postResultToSelf(true)
                    dismissFragment()
                }
            }
        }
    }
}
