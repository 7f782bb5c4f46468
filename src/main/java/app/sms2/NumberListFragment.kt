/*
 * Builds a column of the selected numbers with a count line and a confirm button. onInitView fills
 * the count from the repository and, on confirm, resends the items and posts the outcome.
 * setSelectedItems must come before the view is built, since onCreateView and the count both read
 * that list.
 */
package app.sms2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.base.BaseDialogFragment
import app.model.SmsItem
import com.gp.android.prirobex.core.AppManager

/**
 * "Send" of the resend screen: lists the selected numbers with the SMS count their templates take
 * and, on confirm, sends them again with their own templates. The result is posted by uuid.
 */
class NumberListFragment : BaseDialogFragment() {
    private val repository = AppManager.getInstance().createSmsRepository()
    private var selectedItems: List<SmsItem> = emptyList()
    private lateinit var countText: TextView
    private lateinit var btnOk: Button

    fun setSelectedItems(items: List<SmsItem>): NumberListFragment {
        // toList makes a new list, so later changes to the caller's list do not alter what is
        // shown or resent.
        selectedItems = items.toList()
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(32, 32, 32, 32)
        countText = TextView(context)
        root.addView(countText)
        for (item in selectedItems) {
            root.addView(TextView(context).apply { text = "${item.recipientPhone}  ${item.serialNumber}"; setPadding(0, 12, 0, 12) })
        }
        btnOk = Button(context).apply { text = "确认重发" }
        root.addView(btnOk)
        return ScrollView(context).apply { addView(root) }
    }

    override fun onInitView() {
        super.onInitView()
        setTitle("重发短信")
        // Updates the count line each time the repository emits a total for these items.
        repository.observeRecordSmsCount(selectedItems, this).observe(this) {
            countText.text = "选中号码：${selectedItems.size}个;短信扣费：${it}条"
        }
        setOnClickListener(btnOk) {
            repository.resendRecords(selectedItems, this).observe(this) { ok ->
                postResultByUuid(ok)
                dismissFragment()
            }
        }
    }
}
