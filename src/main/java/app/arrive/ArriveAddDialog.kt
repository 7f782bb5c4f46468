/*
 * Collects a bill code typed by hand and hands it back to whoever opened the dialog through the
 * UUID result channel, as an ArriveScan carrying only that code. The opener can clear or refill
 * the input at any time by posting a string on liveEvents, which lands in the bill-code field.
 * Confirm posts a result but leaves the dialog open, so several codes can be entered in a row.
 * Only Close or the view being destroyed ends it.
 */
package app.arrive

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import app.base.BaseDialogFragment
import app.ext.setUpperCaseFilter
import app.scan.model.ArriveScan
import com.gp.android.prirobex.R
import com.gp.android.prirobex.view.widget.TextInputView
import app.scan.ViewIds

class ArriveAddDialog : BaseDialogFragment() {

    /**
     * Only String events reach the field, and an empty string clears it; the opener uses this to
     * reset the input after a code is saved.
     */
    private fun onBillCodeChanged(
        data: Any?,
    ) {

        if (data is String) {
            requireView().findViewById<TextInputView>(ViewIds.vBillCode)
                .setInputText(data.toString())
        }
    }

    private fun onButtonClick(
        v: View?,
    ) {
        val binding = view

        // Matches the clicked view by identity against the two buttons, looked up again on each
        // click; if the view is already gone both lookups are null and nothing matches.
        when (v) {

            binding?.findViewById<View>(ViewIds.btnClose) -> {
                dismissFragment()

            }

            binding?.findViewById<View>(ViewIds.btnConfirm) -> {
                val value = requireView().findViewById<TextInputView>(ViewIds.vBillCode)
                    .text

                // No other field of the ArriveScan is set here; the receiver fills in whatever
                // else it needs.
                val data = ArriveScan().apply {
                    billCode = value
                }

                postResultByUuid(
                    data
                )
            }
        }
    }

    override fun onInitView() {
        super.onInitView()

        val container = requireView()

        container.findViewById<TextInputView>(ViewIds.vBillCode)
            .getEditText().setUpperCaseFilter()

        liveEvents.observe(
            this,
            ::onBillCodeChanged,
        )

        setOnClickListeners(
            listOf(
                container.findViewById<View>(ViewIds.btnClose),
                container.findViewById<View>(ViewIds.btnConfirm),
            )
        ) {
            onButtonClick(it)
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog ?: return

        dialog.setCanceledOnTouchOutside(false)

        val window = dialog.window!!

        // The window takes 98 percent of the screen width, so a 1080 px screen gives (1080 ×
        // 0.98).toInt() = 1058 px, and its height follows the content.
        val metrics =  resources.displayMetrics

        val params = window.attributes.apply {
            width = (metrics.widthPixels * 0.98).toInt()
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        window.attributes = params
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.arrive_add)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // An empty result tells the caller that the dialog has closed
        postResultByUuid(
            null
        )
    }
}
