/*
 * Bottom-anchored confirmation sheet shown before a template SMS goes to a list of recipients. The
 * caller must set mTemp and recipients before the view is initialised, because onInitView reads
 * both to fill the summary, the content preview and the button label. Confirming posts true
 * through postResultByUuid and then dismisses. Cancelling only dismisses, so in that case the
 * caller gets no true result.
 */
package app.sms2

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import app.base.BaseDialogFragment
import app.binding.AlertDialogBinding
import app.model.SmsRecord
import app.model.SmsTemplate
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager

class SendConfirmDialog : BaseDialogFragment() {
    init {
        AppManager.getInstance().createSmsRepository()
    }

    lateinit var binding: AlertDialogBinding

    lateinit var mTemp: SmsTemplate

    var recipients: List<SmsRecord> = ArrayList()

    override fun onInitView() {
        super.onInitView()

        binding = AlertDialogBinding.bind(requireView())

        // The charge is the recipient count times the template's per-message count, so 3 numbers
        // with smsCount 2 show 6.
        binding.tvSelect.text = "选中号码： ${recipients.size}个;短信扣费：${(recipients.size * mTemp.smsCount)}个"
        binding.tvContent.text = mTemp.buildHighlightedContent()
        binding.llAlert.visibility = View.VISIBLE

        binding.btnOk.text = "确 认(${recipients.size})"

        fun onButtonClick(v: View) {
            when (v) {
                binding.btnOk -> {
                    postResultByUuid(true)
                    dismissFragment()
                }

                binding.btnCancel -> {
                    dismissFragment()
                }
            }
        }
        setOnClickListeners(listOf(binding.btnOk, binding.btnCancel)) {
            onButtonClick(it)
        }
    }

    override fun onStart() {
        super.onStart()
        // This runs in onStart, once the dialog window exists, so the full-width bottom placement
        // is applied before the sheet is shown.
        dialog?.window?.also { window ->
            val params = window.attributes
            params?.apply {
                gravity = Gravity.BOTTOM
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            window.attributes = params

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.sms_send_confirm)
    }


}
