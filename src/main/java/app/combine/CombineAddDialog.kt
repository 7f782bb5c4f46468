/*
 * Collects a bill code typed by hand in a dialog and hands it back through the result-by-UUID
 * channel. The entry field is forced to upper case and is refilled from any String posted to
 * liveEvents. Confirm wraps the current text in a new CombineScan and posts it, and cancel only
 * dismisses. When the view is torn down a null result is posted, so the listener can tell the
 * dialog has closed.
 */
package app.combine

import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import app.base.BaseDialogFragment
import app.ext.setUpperCaseFilter
import app.scan.ViewIds
import app.scan.model.CombineScan
import com.gp.android.prirobex.R
import com.gp.android.prirobex.view.widget.TextInputView

class CombineAddDialog : BaseDialogFragment() {
    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            // Touches outside the dialog do not close it, so only the buttons or back end it.
            dialog!!.setCanceledOnTouchOutside(false)
            val window: Window = dialog!!.window!!
            window.attributes = window.attributes.apply {
                // Width is 98% of the screen width, truncated: a 1080 px screen gives 1058 px
                // (1058.4). Height follows the content.
                width = (resources.displayMetrics.widthPixels * 0.98).toInt()
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.combine_add)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        postResultByUuid(null)
    }

    override fun onInitView() {
        super.onInitView()
        val searchText = view?.findViewById<TextInputView>(ViewIds.vBillCode)!!.getEditText()
        //设置字符转换大写
        searchText.setUpperCaseFilter()
        // Any String event replaces the field text. The combine screen posts an empty string after
        // each successful save, which clears the field for the next code.
        liveEvents.observe(this) {
            if (it is String) {
                view?.findViewById<TextInputView>(ViewIds.vBillCode)!!.setInputText(it)
            }
        }
        setOnClickListeners(
            listOf(
                view?.findViewById<View>(ViewIds.btnCancel),
                view?.findViewById<View>(ViewIds.btnConfirm),
            )
        ) {
            when (it) {
                view?.findViewById<View>(ViewIds.btnCancel) -> {
                    dismissFragment()
                }

                // Confirm does not dismiss, so several codes can be posted in a row from one open
                // dialog.
                view?.findViewById<View>(ViewIds.btnConfirm) -> {
                    val model = CombineScan()
                    model.billCode = view?.findViewById<TextInputView>(ViewIds.vBillCode)!!.text
                    postResultByUuid(model)
                }
            }
        }
    }

}
