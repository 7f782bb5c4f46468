/*
 * Shows a list dialog of SMS recharge orders for a date range that starts as the current month.
 * onInitView binds the layout, fills dateRange and attaches the adapter. It then observes the
 * repository's LiveData, whose results go to onRecordsChanged. Tapping the time field opens
 * TimeFilterDialog2. Its callback, onQueried, updates the shared dateRange in place and calls
 * reloadData. Tapping a row opens SmsRechargeDetailFragment for that order.
 */
package app.sms2

import app.adapter.BaseRecyclerAdapter
import app.adapter.BaseRecyclerAdapter.BaseViewHolder
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import app.base.BaseDialogFragment
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import app.binding.OrderItemFooterBinding
import app.binding.OrderStatusBinding
import app.model.RechargeInfo
import app.model.RecordQuery
import app.model.TradeData as RecordResult
import app.scan2.SmsRepository
import app.ext.endOfMonth
import app.ext.formatDate
import app.ext.startOfMonth
import app.ext.toDateTime
import org.joda.time.DateTime

class RechargeRecordFragment : BaseDialogFragment() {
    lateinit var binding: OrderStatusBinding
    var title="短信记录"
    var viewModel: SmsRepository = AppManager.getInstance().createSmsRepository()
    val queryHelper=TimeFilterDialog2()
    val dateRange=RecordQuery()
    val viewAdapter=RechargeRecordAdapter()

    private fun onRecordsChanged(result: RecordResult) {
        // Only purchaseData is used. Whether the adapter has entries decides which of the list
        // with its count line or the empty notice is visible.
        viewAdapter.setData(result.purchaseData)

        binding.rv.isVisible = viewAdapter.dataList.isNotEmpty()
        binding.tvCount.isVisible = viewAdapter.dataList.isNotEmpty()

        // totalPrice is summed as stored, so orders priced 10 and 20 give 30.
        binding.tvCount.text="共 ${viewAdapter.dataList.size} 条,充值共 ${viewAdapter.dataList.sumOf { it.totalPrice }} 元"

        binding.tvDataNone.isVisible = viewAdapter.dataList.isEmpty()
    }

    private fun onQueryClick(view: View) {
        when(view){
            binding.tvTime->{
                // The callback is attached again on each tap, just before the dialog is shown.
                queryHelper.putCallbackByUuid(this::onQueried).showAsDialog(requireActivity())
            }
        }
    }

    private fun onQueried(o: Any?) {
        binding.tvTime.text=queryHelper.getSelectedText()

        // Both bounds are written into the dateRange instance the repository received in
        // onInitView, not into a new query object.
        dateRange.setFromTime(queryHelper.startTimeSec.toDateTime())
        dateRange.setToTime(queryHelper.endTimeSec.toDateTime())

        reloadData()
    }

    override fun onInitView() {
        super.onInitView()
        binding=OrderStatusBinding.bind(requireView())

        setTitle(title)

        // The default range is the start to the end of the current month, taken from DateTime.now().
        dateRange.setFromTime(DateTime.now().startOfMonth())
        dateRange.setToTime(DateTime.now().endOfMonth())

        delegate.initRecyclerView(binding.rv)

        binding.rv.adapter=viewAdapter

        // The fragment is the lifecycle owner, so results are delivered only while it is active.
        viewModel.loadSmsDetailLiveData(dateRange).observe(this, this::onRecordsChanged)


        setOnClickListeners(
            listOf(binding.tvTime),
            this::onQueryClick
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setLayoutId(R.layout.sms_recharge_record)
    }

    fun reloadData() {
        viewModel.loadSmsDetailLiveData(dateRange)
    }

    /**
     * Each row shows the payment time, a volume/price pair and the order status name of one
     * RechargeInfo.
     */
    inner class RechargeRecordAdapter :BaseRecyclerAdapter<RechargeInfo>(R.layout.sms_recharge_record_list_item){
        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val footer=holder.bind { OrderItemFooterBinding.bind(it) }

            val data=getItem(position)
            footer.tvTime.text=data.paymentTime.formatDate("MM/dd HH:mm")
            // A null planVolume counts as 0. Details with volumes 100, null and 50 and a
            // totalPrice of 30 show "150/30".
            footer.tvCountMoney.text="${data.orderDetailList?.sumOf { it.planVolume?:0 }}/${data.totalPrice}"
            footer.tvStatus.text=data.orderStatusName

            // A new listener is set on every bind. It captures this row's data, so the detail view
            // always opens on the bound item.
            setOnClickListener(footer.root, View.OnClickListener {
                SmsRechargeDetailFragment().also {
                    it.setData(data)
                }.showAsFragment()
            })
        }
    }
}
