/*
 * Lists SMS records that failed to send within a chosen time range, and lets the user fix numbers,
 * select records and resend them. A RecordQuery, which starts as today with the failed status, is
 * passed to the repository, and its LiveData observer fills ResendAdapter and resets the selection
 * on each emission. Selection is held in two places that are kept in step: each SmsItem's isSent
 * flag, which drives the row checkbox, and selectedItems, which drives the select-all label and is
 * what the send buttons act on. The time picker rewrites the query's bounds and then calls
 * reloadData.
 */
package app.sms2

import android.os.Bundle
import android.view.View
import app.adapter.BaseRecyclerAdapter
import app.base.BaseDialogFragment
import app.binding.FailDialogBinding
import app.binding.SendListBinding
import app.ext.endOfDay
import app.ext.findStatusOrOther
import app.ext.formatDate
import app.ext.startOfDay
import app.ext.toDateTime
import app.model.RecordQuery
import app.model.RecordStatus
import app.model.SmsItem
import app.model.SmsRecord
import org.joda.time.DateTime
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager

/**
 * 短信重发页面
 */
class SmsResendFragment : BaseDialogFragment() {

    private var title = "失败重发"

    lateinit var binding: SendListBinding
    private val repository = AppManager.getInstance().createSmsRepository()
    private val filterState = TimeFilterDialog()
    /**
     * The same query instance is changed by onInitView and by the time picker, and it is passed on
     * every load.
     */
    private val timeRange = RecordQuery()
    /**
     * Holds the rows currently ticked; it is cleared on each data emission and on every select-all
     * click.
     */
    private val selectedItems = mutableListOf<SmsItem>()
    private val viewAdapter = ResendAdapter()

    private inner class ResendAdapter : BaseRecyclerAdapter<SmsItem>(R.layout.sms_resend_list_item) {
        override fun onBindViewHolder(holder: BaseViewHolder, pos: Int) {
            val binding = holder.getBinding { FailDialogBinding.bind(it) }
            val data = this.getItem(pos)
            binding.tvTime.text = data.sendTime.formatDate("MM/dd HH:mm")
            binding.tvPhone.text = data.recipientPhone
            binding.tvNum.text = data.serialNumber
            binding.tvFailContent.text = data.failedReason


            fun onEditClick(v: View) {
                fun onEditConfirmed(dlg: PhoneNumEditFragment?) {
                    if (dlg == null) return
                    // A null result leaves the row untouched; otherwise the edited number is
                    // written into the item and just this row is rebound.
                    data.recipientPhone = dlg.model.recipientPhone
                    notifyItemChanged(pos)
                }
                PhoneNumEditFragment().apply { model.recipientPhone = data.recipientPhone }.addCallback<PhoneNumEditFragment?> { onEditConfirmed(it) }.showAsDialogAuto()
            }

            binding.tvPhone.setOnClickListener { onEditClick(it) }

            // Rebinding restores the checkbox from isSent, which serves as this row's selection
            // flag.
            binding.cb.isChecked = data.isSent
            fun onItemCheckChanged(v: View) {
                data.isSent = binding.cb.isChecked
                if (data.isSent) {
                    selectedItems.add(data)
                } else {
                    selectedItems.remove(data)
                }
                // Traced with 5 rows: ticking 2 shows 已选(2); ticking all 5 checks cbAll and shows
                // 全选(5); unticking back to 0 shows 全选. Counts between those ends keep the 已选 form.
                this@SmsResendFragment.binding.cbAll.text = "已选(${selectedItems.size})"
                this@SmsResendFragment.binding.cbAll.isChecked = selectedItems.size == itemCount
                if (this@SmsResendFragment.binding.cbAll.isChecked) {
                    this@SmsResendFragment.binding.cbAll.text = "全选($itemCount)"
                } else if (selectedItems.size == 0) {
                    this@SmsResendFragment.binding.cbAll.text = "全选"
                }
            }

            binding.cb.setOnClickListener { onItemCheckChanged(it) }

            // Tapping anywhere else on the row opens the detail page for that record.
            binding.root.setOnClickListener { onSendClick(data) }
        }

        fun onSendClick(item: SmsItem) {
            SmsDetailFragment().apply { data = item }.showAsFragment()
        }
    }

    override fun onInitView() {
        super.onInitView()

        binding = SendListBinding.bind(requireView())

        setTitle(title)


        // The default window is the whole of today, limited to the SendFailed status ordinal.
        with(timeRange) {
            setToTime(DateTime.now().endOfDay())
            setFromTime(DateTime.now().startOfDay())
            gpsMsgSendStatus.add(RecordStatus.SendFailed.ordinal)
        }


        with(delegate) {

            initRecyclerView(binding.rv)

            binding.rv.adapter = viewAdapter

            repository.loadRecordsLiveData(timeRange).observe(this@SmsResendFragment) {
                viewAdapter.setNewData(it)

                // New data replaces the list, so any earlier selection is dropped and the
                // select-all control is reset.
                selectedItems.clear()

                binding.cbAll.text = "全选"
                binding.cbAll.isChecked = false
                binding.rv.visibility = if (!it.isNullOrEmpty()) View.VISIBLE else View.GONE
                binding.tvCount.text = "共${it.size}条"
                val noData = it.isEmpty()
                binding.tvDataNone.visibility = if (noData) View.VISIBLE else View.GONE
            }
        }

        fun onSelectAllClick(view: View) {
            selectedItems.clear()

            // The checkbox has already toggled when this runs, so its checked state is the target:
            // checked selects every row and unchecked clears them all.
            if (binding.cbAll.isChecked) {
                selectedItems.addAll(viewAdapter.dataList)
                binding.cbAll.text = "全选(${selectedItems.size})"
            } else {
                binding.cbAll.text = "全选"
            }
            // Each item's isSent is set to match, then a full rebind redraws every checkbox from
            // that flag.
            viewAdapter.dataList.forEach {
                it.isSent = binding.cbAll.isChecked
            }
            viewAdapter.notifyDataSetChanged()
        }
        binding.cbAll.setOnClickListener { onSelectAllClick(it) }

        fun onBottomButtonClick(v: View) {
            // The time control is handled apart from the send buttons: it opens the picker and
            // returns without showing another fragment.
            if (v == binding.tvTime) {
                filterState
                    .putCallbackByUuid {
                        binding.tvTime.text = filterState.getRangeDescription()
                        timeRange.apply {
                            // The callback copies the picker's millisecond bounds into the shared
                            // query before reloading.
                            setFromTime(filterState.getStartMillis().toDateTime())
                            setToTime(filterState.getEndMillis().toDateTime())
                        }
                        reloadData()
                    }
                    .showAsDialog(requireActivity())
                return
            }
            // Each send branch yields the fragment to show; an empty selection posts a status
            // message and returns before anything opens.
            val fragment = when (v) {
                binding.btnChangeSend -> {
                    if (selectedItems.isEmpty()) {
                        setStatusText("请至少选择一条记录")
                        return
                    }

                    // Each item is copied into a new SmsRecord carrying its bill code, serial
                    // number and phone, plus an owner derived from corpType.
                    val entities = selectedItems.map { item ->
                        SmsRecord().apply {
                            billCode = item.billCode
                            serialNumber = item.serialNumber
                            owner = item.corpType.findStatusOrOther()
                            recipientPhone = item.recipientPhone
                        }
                    }.toMutableList()
                    TypeSelectFragment().prepareNumbers(entities)

                }

                binding.btnSend -> {
                    if (selectedItems.isEmpty()) {
                        setStatusText("请至少选择一条记录")
                        return
                    }
                    // The resend list receives the selected items themselves and calls reloadData
                    // when it reports back.
                    NumberListFragment().setSelectedItems(selectedItems).putCallbackByUuid {
                        reloadData()
                    }
                }

                else -> return
            }
            fragment.showAsDialogAuto()
        }

        setOnClickListeners(listOf(binding.tvTime, binding.btnChangeSend, binding.btnSend)) { v ->
            onBottomButtonClick(v)
        }

    }

    private fun reloadData() {
        with(repository) {
            loadRecordsLiveData(timeRange)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.sms_resend)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
