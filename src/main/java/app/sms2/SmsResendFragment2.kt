/*
 * Lists SMS records that are pending or failed to upload, either all of them or only those created
 * today, and lets the user select rows to delete, edit a row's recipient phone, or start an
 * upload. reloadList is the single refresh path: it runs on resume, after the time choice, after a
 * delete and after a successful upload. Selection lives in two places that the select-all and row
 * checkbox handlers keep in step: the selectedRecords list and each record's isPending flag.
 * onCreate sets the layout id, and onInitView then binds views from that layout.
 */
package app.sms2

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.core.view.isGone
import app.adapter.BaseRecyclerAdapter
import app.adapter.BaseRecyclerAdapter.BaseViewHolder
import app.base.AlertDialogFragment
import app.base.BaseDialogFragment
import app.binding.FailItemBinding
import app.binding.SendDeleteListBinding
import org.joda.time.DateTime
import app.ext.showToast
import app.ext.endOfDay
import app.ext.formatDate
import app.ext.startOfDay
import app.ext.toDateTime
import app.model.RecordQuery
import app.model.RecordStatus
import app.model.SmsRecord
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager

class SmsResendFragment2 : BaseDialogFragment() {

    private lateinit var binding: SendDeleteListBinding
    private var title = "待发送短信"

    private val repository = AppManager.get().createSmsRepository()
    private val appManager = AppManager.get()

    private val timeFilter: RecordQuery = RecordQuery()

    private val adapter = ResendAdapter()
    /**
     * Records the delete button removes. Each record here has isPending set, and the row
     * checkboxes are drawn from isPending.
     */
    private val selectedRecords = mutableListOf<SmsRecord>()

    @SuppressLint("SetTextI18n")
    override fun onInitView() {
        super.onInitView()
        binding = SendDeleteListBinding.bind(requireView())
        setTitle(title)

        timeFilter.apply {
            setToTime(DateTime.now().endOfDay())
            setFromTime(DateTime.now().startOfDay())
            gpsMsgSendStatus.add(RecordStatus.SendFailed.ordinal)
        }

        delegate.initRecyclerView(binding.rv)
        binding.rv.adapter = adapter

        // The list is cleared and then refilled, so it never holds duplicates. When checked, it
        // holds every shown record, so three rows give the label "全选(3)".
        binding.cbAll.setOnClickListener {
            selectedRecords.clear()
            if (binding.cbAll.isChecked) {
                selectedRecords.addAll(adapter.dataList)
                binding.cbAll.text = "全选(${selectedRecords.size})"
            } else {
                binding.cbAll.text = "全选"
            }
            // The flags are set on every record so that the rebind after notifyDataSetChanged
            // draws each row checkbox in the select-all state.
            adapter.dataList.forEach { it.isPending = binding.cbAll.isChecked }
            adapter.notifyDataSetChanged()
        }

        setOnClickListeners(listOf(binding.tvTime, binding.btnDel, binding.btnSend)) { view ->
            when (view) {
                binding.tvTime -> {
                    // The chosen label becomes tvTime's text, and reloadList reads that text to
                    // pick the start time.
                    ChoiceDialog()
                        .setItems(listOf("今天", "全部"))
                        .addCallback<String> {
                            binding.tvTime.text = it
                            reloadList()
                        }
                        .showAsDialogAuto()
                }

                binding.btnDel -> {
                    if (selectedRecords.isEmpty()) {
                        setStatusText("请至少选择一条记录")
                        return@setOnClickListeners
                    }
                    // Deletion runs only in the 确定 callback. The reload that follows drops the
                    // removed rows and resets the selection.
                    AlertDialogFragment()
                        .setTitle("确定要删除吗")
                        .setPositiveButton("取消") { _, _ -> }
                        .setNegativeButton("确定") { _, _ ->
                            appManager.database.delete(selectedRecords)
                            reloadList()
                        }
                        .showAsDialogAuto()
                }

                binding.btnSend -> {
                    // Only a non-empty list is required here, not a selection. On success the
                    // session callback shows a toast and reloads the list.
                    if (adapter.dataList.isEmpty()) {
                        setStatusText("至少有一条记录")
                        return@setOnClickListeners
                    }
                    appManager.session.uploadWithDialog(asFragment()) {
                        "短信重发成功".showToast()
                        reloadList()
                    }
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun reloadList() {
        // The text "今天" keeps records created since today's midnight. Any other text, such as
        // "全部", gives 0, so every record with a non-negative createTime passes the filter below.
        val startAt = if (binding.tvTime.text == "今天") DateTime.now().startOfDay().millis else 0L
        // Records pending or failed to upload, limited to the chosen time range
        val items: List<SmsRecord> = AppManager.get().database
            .queryValues(SmsRecord(), SmsRecord().buildPendingOrFailedQuery())
            .filter { record -> record.createTime >= startAt }
        // The selection is reset before new data arrives, so records from the old list cannot
        // linger in selectedRecords.
        selectedRecords.clear()
        binding.cbAll.text = "全选"
        binding.cbAll.isChecked = false
        adapter.setData(items)

        // Toggle the checkbox so that all records start out selected
        binding.cbAll.performClick()

        // Exactly one of the list and the empty hint is visible. The count line shows, for
        // example, "共4条" for four records.
        binding.rv.isGone = items.isEmpty()
        binding.tvCount.text = "共${items.size}条"
        binding.tvDataNone.isGone = items.isNotEmpty()
    }

    override fun onResume() {
        super.onResume()
        reloadList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.sms_resend_local)
    }

    /**
     * It is an inner class so that row handlers can update the fragment's selectedRecords, the
     * select-all checkbox and the repository.
     */
    private inner class ResendAdapter : BaseRecyclerAdapter<SmsRecord>(R.layout.sms_resend_local_list_item) {

        @SuppressLint("SetTextI18n")
        override fun onBind(holder: BaseViewHolder, position: Int) {
            val b = holder.getBinding { FailItemBinding.bind(it) }
            val item = getItem(position)

            b.tvTime.text = item.createTime.toDateTime().formatDate("MM/dd HH:mm")
            b.tvPhone.text = item.recipientPhone
            b.tvNum.text = item.serialNumber

            // Show the matching template; an answer for a record the row no longer shows is dropped
            b.tvFailTitle.tag = item
            repository.observeTempByName(this@SmsResendFragment2, item.smsTemplateCode).observe(this@SmsResendFragment2) { template ->
                if (b.tvFailTitle.tag === item) b.tvFailTitle.text = template?.templateContent
            }

            // A null payload shows as "()".
            b.tvFailContent.text = "(${item.payload ?: ""})"

            b.tvPhone.setOnClickListener {
                PhoneNumEditFragment()
                    .apply {
                        // The edit dialog opens with the record's current number filled in.
                        model.recipientPhone = item.recipientPhone
                    }
                    .addCallback<PhoneNumEditFragment?> { dialog ->
                        if (dialog == null) return@addCallback
                        item.recipientPhone = dialog.model.recipientPhone
                        // The edited record is saved, so 发送 sends the new number; only its row is redrawn.
                        appManager.database.saveAll(item)
                        notifyItemChanged(position)
                    }
                    .showAsDialogAuto()
            }
            // The checkbox is drawn from isPending, so a recycled row shows its own record's state
            // rather than the previous one's.
            b.cb.isChecked = item.isPending
            b.cb.setOnClickListener {
                item.isPending = b.cb.isChecked
                if (item.isPending) selectedRecords.add(item) else selectedRecords.remove(item)
                // The label tracks the selection. With five rows, checking two gives "已选(2)".
                // Checking all five checks select-all and gives "全选(5)". Unchecking back to none
                // gives "全选".
                binding.cbAll.text = "已选(${selectedRecords.size})"
                binding.cbAll.isChecked = selectedRecords.size == itemCount
                if (binding.cbAll.isChecked) {
                    binding.cbAll.text = "全选(${itemCount})"
                } else if (selectedRecords.size == 0) {
                    binding.cbAll.text = "全选"
                }
            }
        }
    }
}
