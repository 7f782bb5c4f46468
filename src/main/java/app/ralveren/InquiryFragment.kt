/*
 * Lets the user type or scan a bill code, checks it, and opens OrderQueryFragment for that code as
 * a dialog. Typed and scanned codes both reach queryBill, which calls validateCode before building
 * the query. The loading flag drops further scan results until the query reports back through
 * onInquirySuccess or validation fails.
 */
package app.ralveren

import android.view.View
import app.base.BaseScanFragment
import app.base.BaseScanFragment.ScanResult
import app.ext.isFileCached
import app.query.OrderQueryFragment
import com.gp.android.prirobex.R
import com.gp.android.prirobex.view.widget.TextInputView

class InquiryFragment : BaseScanFragment() {

    private var loading = false

    fun onConfirmClick(view: View) {
        // Only the confirm button starts a query, and the typed text is trimmed before validation.
        if (view == this.view?.findViewById<View>(R.id.vInquiryConfirm)) {
            val code = this.view!!.findViewById<TextInputView>(R.id.vInquiryAdd).getEditText().text.toString()
            queryBill(code.trim())
        }
    }

    fun onInquirySuccess(result: Any?) {
        loading = false
    }

    override fun onInitView() {
        super.onInitView()
        setTitleRes(R.string.inquiry_billcode)
        view!!.findViewById<View>(R.id.vScanType).visibility = View.GONE
        inflateInputLayout(R.layout.bill_track_scan_layout)
        setOnClickListener(view?.findViewById<View>(R.id.vInquiryConfirm)) {
            onConfirmClick(it)
        }
    }

    override fun onScanResult(data: ScanResult) {
        super.onScanResult(data)
        if (loading) {
            return
        }
        // Set before querying, so scan results that arrive while a query is in flight are ignored.
        loading = true
        view!!.findViewById<TextInputView>(R.id.vInquiryAdd).setInputText(data.content)
        queryBill(data.content)
    }

    fun validateCode(code: String?): Boolean {
        val message: String
        if (code.isNullOrEmpty()) {
            message = "请输入单号"
        } else {
            // A non-empty code passes only when isFileCached accepts it; every other case shows
            // its message through showForDuration with 200L and returns false.
            if (isFileCached(code)) {
                return true
            }
            message = "单号错误"
        }
        showForDuration(message, 200L)
        return false
    }

    fun queryBill(code: String?) {
        if (!validateCode(code)) {
            loading = false
            return
        }
        OrderQueryFragment().setBillCode(code!!).setResultListener {
            onInquirySuccess(it)
        }.showInContext(activity)
    }
}
