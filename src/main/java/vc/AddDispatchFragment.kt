/*
 * Sets its layout in onCreate, widens the dialog in onStart and wires the input and buttons in
 * onInitView. String events from liveEvents overwrite the bill-code input. Cancel dismisses the
 * dialog, while confirm posts a new DispatchScan with the current text and leaves the dialog open.
 */
package vc

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import app.base.BaseDialogFragment
import app.ext.setUpperCaseFilter
import app.scan.ViewIds
import app.scan.model.DispatchScan
import com.gp.android.prirobex.R
import com.gp.android.prirobex.view.widget.TextInputView

/**
 * Dialog for typing a dispatch bill code by hand: posts a DispatchScan by uuid on confirm (the
 * host posts "" back to clear the field after a save) and null once its view is destroyed.
 */
class AddDispatchFragment : BaseDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.combine_add)
    }

    override fun onStart() {
        super.onStart()
        // Returns early when there is no dialog or window, which keeps the default size.
        val dialog = dialog ?: return
        dialog.setCanceledOnTouchOutside(false)
        val window = dialog.window ?: return
        window.attributes = window.attributes.apply {
            // 98% of the screen width, e.g. 1080 px gives 1058 px after truncation; the height
            // follows the content.
            width = (resources.displayMetrics.widthPixels * 0.98).toInt()
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }
    }

    override fun onInitView() {
        super.onInitView()
        setTitle("添加派件")
        val input = requireView().findViewById<TextInputView>(ViewIds.vBillCode)
        input.getEditText().setUpperCaseFilter()
        liveEvents.observe(this) {
            // Other event types are ignored here.
            if (it is String) input.setInputText(it)
        }
        val cancel = requireView().findViewById<View>(ViewIds.btnCancel)
        val confirm = requireView().findViewById<View>(ViewIds.btnConfirm)
        setOnClickListeners(listOf(cancel, confirm)) {
            when (it) {
                cancel -> dismissFragment()
                // Each press builds a fresh DispatchScan, so pressing twice posts the same code
                // twice.
                confirm -> postResultByUuid(DispatchScan().apply { billCode = input.text })
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        postResultByUuid(null)
    }
}
