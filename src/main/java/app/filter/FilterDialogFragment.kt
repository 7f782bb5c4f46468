/*
 * A dialog fragment whose view is built in code from items: a count header, one row per parcel
 * with its billCode and item label, and cancel and confirm buttons. setItems must run before the
 * view is created, because the rows are drawn only once, in onCreateView. Confirming a non-empty
 * list calls batchSend through the scan helper, posts its result by uuid and closes the dialog.
 */
package app.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.base.BaseDialogFragment
import app.scan.model.DispatchScan
import com.gp.android.prirobex.core.AppManager

/**
 * Dispatch picker of the delivery list: lists the chosen parcels with their company and, on
 * confirm, uploads them as one batch of dispatch scans. The upload result is posted by uuid.
 */
class FilterDialogFragment : BaseDialogFragment() {
    private var items: List<DispatchScan> = emptyList()
    private lateinit var okButton: Button
    private lateinit var cancelButton: Button

    fun setItems(list: List<DispatchScan>) {
        items = list
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        // Raw pixels, not scaled by density.
        root.setPadding(32, 32, 32, 32)
        root.addView(TextView(context).apply { text = "派件（${items.size}件）" })
        for (item in items) {
            root.addView(TextView(context).apply { text = "${item.billCode ?: ""}  ${item.item?.label ?: ""}" })
        }
        val buttons = LinearLayout(context)
        cancelButton = Button(context).apply { text = "取消" }
        okButton = Button(context).apply { text = "确定派件" }
        buttons.addView(cancelButton)
        buttons.addView(okButton)
        root.addView(buttons)
        return root
    }

    override fun onInitView() {
        super.onInitView()
        setTitle("派件")
        // The buttons are lateinit and are set in onCreateView, so this must run after it or
        // reading them throws.
        setOnClickListeners(listOf(okButton, cancelButton)) {
            if (it === cancelButton) {
                dismissFragment()
            } else if (items.isEmpty()) {
                setStatusText("请选择派件包裹")
            } else {
                AppManager.getInstance().createScanHelper().batchSend(this, items).observe(this) { ok ->
                    postResultByUuid(ok)
                    dismissFragment()
                }
            }
        }
    }
}
