/*
 * A dialog that lists sent SMS records filtered by a time range and a send status. One
 * RecordQuery, filterState, holds the filter: the time and status dialogs change it, and then
 * reloadRecords passes it again to the repository's loadRecordsLiveData. onInitView starts the
 * query with today's range and observes the returned LiveData, filling the adapter, the count and
 * the empty view from it. onResume reloads with the current query. RecordAdapter styles each row's
 * status button by exact match on the status label, and tapping a row opens SmsDetailFragment.
 */
package app.sms2

import android.os.Bundle
import android.view.View
import app.adapter.BaseRecyclerAdapter
import app.base.BaseDialogFragment
import app.binding.SearchListBinding
import app.binding.StatusCardBinding
import app.ext.endOfDay
import app.ext.findStatusOrOther
import app.ext.formatDate
import app.ext.getIconDrawable
import app.ext.isToday
import app.ext.setTextDrawable
import app.ext.startOfDay
import app.ext.toDateTime
import app.model.RecordQuery
import app.model.RecordStatus
import app.model.SmsItem
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import org.joda.time.DateTime

class SmsRecordFragment : BaseDialogFragment() {
    private lateinit var binding: SearchListBinding
    /**
     * The repository is created when the fragment is constructed, from the AppManager singleton,
     * and it serves every load.
     */
    private val viewModel = AppManager.getInstance().createSmsRepository()
    fun reloadRecords() {
        viewModel.loadRecordsLiveData(filterState)
    }
    private val filter = TimeFilterDialog()
    /**
     * This one query object is changed in place by both filter dialogs, so a time change keeps the
     * chosen status and the other way round.
     */
    private val filterState = RecordQuery()
    private val adapter= RecordAdapter()


    /**
     * setTitle reads this in onInitView, so callers must assign it before the view is built.
     */
    var title: String = "短信记录"
    inner class RecordAdapter : BaseRecyclerAdapter<SmsItem>(R.layout.sms_record_list_item) {

        override fun onBind(                    holder: BaseRecyclerAdapter.BaseViewHolder,
                                                          position: Int
        ) {
            val binding = holder.getBinding(StatusCardBinding::bind)
            val item = getItem(position)
            // The company is resolved from corpType through findStatusOrOther and used for both
            // the logo and the title.
            binding.logo.setImageDrawable(getIconDrawable(item.corpType.findStatusOrOther().iconRes))
            binding.title.setText(item.corpType.findStatusOrOther().label)
            binding.content.setText(item.smsContent)
            binding.phone.setText(item.recipientPhone)
            // Records sent today show only hour and minute (for example 09:30), and older ones get
            // a month/day prefix.
            binding.time.setText(item.sendTime.formatDate(
                if (item.sendTime.isToday()) "HH:mm" else "MM/dd HH:mm"
            ))
            binding.statusButton.setText(item.gpsMsgSendStatusName)
            binding.num.setText(item.serialNumber)
            // Each of the three status labels sets a text colour, a background colour, an icon and
            // a countFee text. The first two show item.cost as a count.
            when (item.gpsMsgSendStatusName) {
                "发送中" -> {
                    binding.statusButton.apply {
                        setTextColor(getColor(R.color.text_sms_send_ing))
                        setShapeSolidColor(getColor(R.color.bg_sms_send_ing))
                        setTextDrawable(getIconDrawable(R.drawable.ic_sms_send_ing)!!)
                    }

                    binding.countFee.setText("(待扣${item.cost}条)")
                }

                "发送成功" -> {
                    binding.statusButton.apply {
                        setTextColor(getColor(R.color.text_sms_send_success))
                        setShapeSolidColor(getColor(R.color.bg_sms_send_success))
                        setTextDrawable(getIconDrawable(R.drawable.ic_sms_send_success)!!)
                    }

                    binding.countFee.setText("(计费${item.cost}条)")
                }

                "发送失败" -> {
                    binding.statusButton.apply {
                        setTextColor(getColor(R.color.text_sms_send_failed))
                        setShapeSolidColor(getColor(R.color.bg_sms_send_failed))
                        setTextDrawable(getIconDrawable(R.drawable.ic_sms_send_failed)!!)
                    }
                    // A failed record shows its failedReason in parentheses, or empty parentheses
                    // when the reason is null.
                    binding.countFee.setText("(${item.failedReason ?: ""})")
                }
            }
            // Called after the colours are set for the row's status.
            binding.statusButton.setUseShape()
            // The row's item is captured for the detail dialog.
            binding.root.setOnClickListener {
                SmsDetailFragment().apply {
                    data = item
                    showAsFragment()
                }
            }
        }
    }

    override fun onInitView() {
        super.onInitView()
        binding = SearchListBinding.bind(requireView())
        setTitle(title)
        // The default range runs from the start to the end of the current day.
        filterState.setToTime(DateTime.now().endOfDay())
        filterState.setFromTime(DateTime.now().startOfDay())
        delegate.initRecyclerView(binding.rv)
        binding.rv.setAdapter(adapter);
        // Each emission replaces the whole list. The list is hidden when the result is null or
        // empty, and the empty-state view appears only for an empty list.
        viewModel.loadRecordsLiveData(filterState).observe(this) {
            adapter.setList(it)
            binding.rv.setVisibility(if (!it.isNullOrEmpty()) View.VISIBLE else View.GONE)
            binding.count.setText("共${it.size}条")
            binding.tvDataNone.setVisibility(if (it.isEmpty()) View.VISIBLE else View.GONE)
        }
        setOnClickListeners(listOf(binding.time, binding.status, binding.searchInput)) {
            when {
                it === binding.time -> {
                    // When the time dialog returns, the description label is updated, its start
                    // and end millis are copied into filterState as DateTimes, and the query runs
                    // again.
                    filter.putCallbackByUuid {
                        binding.time.setText(filter.getRangeDescription())
                        filterState.setFromTime(filter.getStartMillis().toDateTime())
                        filterState.setToTime(filter.getEndMillis().toDateTime())
                        reloadRecords()
                    }.showAsDialog(requireActivity())
                }

                it === binding.status -> {
                    SmsStatusDialog().setTitleAndItems(
                        "短信状态", listOf(
                            "全部状态",
                            "发送中",
                            "发送失败",
                            "发送成功"
                        )
                    ).addCallback<String> {
                        binding.status.setText(it)
                        // The status set is cleared first so picks do not add up. The first option
                        // leaves it empty, and each other option adds enum ordinals, so the values
                        // depend on RecordStatus declaration order.
                        filterState.gpsMsgSendStatus.clear()
                        when (it) {
                            "发送中" -> {
                                // This label covers two states, so both UnSend and Sending are
                                // added.
                                filterState.gpsMsgSendStatus
                                    .add(RecordStatus.UnSend.ordinal)
                                filterState.gpsMsgSendStatus
                                    .add(RecordStatus.Sending.ordinal)
                            }

                            "全部状态" -> {}

                            "发送失败" -> {
                                filterState.gpsMsgSendStatus
                                    .add(RecordStatus.SendFailed.ordinal)
                            }

                            "发送成功" -> {
                                filterState.gpsMsgSendStatus
                                    .add(RecordStatus.SendSuccess.ordinal)
                            }
                        }
                        reloadRecords()
                    }.showAsDialog(requireActivity())
                }

                it === binding.searchInput ->{
                    // Search opens as a separate fragment and does not use filterState.
                    SearchRecordFragment().showAsFragment()
                }
            }

        }
    }

    override fun onResume() {
        super.onResume()
        // Every resume runs the current query again, so returning from the detail or search
        // screens refreshes the list.
        reloadRecords()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The layout id is set during creation, before onInitView binds SearchListBinding to it.
        setLayoutId(R.layout.sms_record)
    }
}
