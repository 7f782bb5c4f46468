/*
 * Shows a list dialog of SMS consumption records for a date range that starts as the current
 * month. onInitView binds the layout and fills dateRange. It then attaches the adapter and
 * observes the repository's LiveData for that range, so results reach onRecordsChanged. Tapping
 * the time field opens TimeFilterDialog2. Its callback, onQueried, writes the chosen bounds into
 * the same dateRange object and calls reloadData. The shared dateRange and viewAdapter fields link
 * the query steps to what the list shows.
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
import app.binding.CountMoneyBinding
import app.binding.RecordListBinding
import kotlin.math.absoluteValue
import app.model.ConsumeRecord
import app.model.RecordQuery
import app.model.TradeData as RecordResult
import app.scan2.SmsRepository
import app.ext.endOfMonth
import app.ext.formatDate
import app.ext.startOfMonth
import app.ext.toDateTime
import org.joda.time.DateTime

class ConsumeRecordFragment : BaseDialogFragment() {
    lateinit var binding: RecordListBinding
    var title="消费"
    var viewModel: SmsRepository = AppManager.getInstance().createSmsRepository()
    val queryHelper=TimeFilterDialog2()
    val dateRange=RecordQuery()
    val viewAdapter=ConsumeRecordAdapter()

    /**
     * Only expensesData is used. Whether the adapter has entries decides visibility, so either the
     * list with its count line or the empty notice is shown, never both.
     */
    private fun onRecordsChanged(result: RecordResult) {
        viewAdapter.setData(result.expensesData)

        binding.rv.isVisible = viewAdapter.dataList.isNotEmpty()
        binding.tvCount.isVisible = viewAdapter.dataList.isNotEmpty()

        // Volumes are summed as absolute values, so records with tradeVolume -3 and -2 give a
        // total of 5.
        binding.tvCount.text="共 ${viewAdapter.dataList.size} 条,消费共 ${viewAdapter.dataList.sumOf { it.tradeVolume.absoluteValue }} 条"

        binding.tvDataNone.isVisible = viewAdapter.dataList.isEmpty()
    }

    private fun onQueryClick(view: View) {
        when(view){
            binding.tvTime->{
                // The callback is attached each time just before the dialog opens, so onQueried
                // runs once a selection is made.
                queryHelper.putCallbackByUuid(this::onQueried).showAsDialog(requireActivity())
            }
        }
    }

    private fun onQueried(o: Any?) {
        binding.tvTime.text=queryHelper.getSelectedText()

        // Both bounds are overwritten in place on the same dateRange instance that onInitView
        // handed to the repository.
        dateRange.setFromTime(queryHelper.startTimeSec.toDateTime())
        dateRange.setToTime(queryHelper.endTimeSec.toDateTime())

        reloadData()
    }

    override fun onInitView() {
        super.onInitView()
        // binding must be assigned first, because every later step and handler reads it.
        binding= RecordListBinding.bind(requireView())

        setTitle(title)

        dateRange.setFromTime(DateTime.now().startOfMonth())
        dateRange.setToTime(DateTime.now().endOfMonth())

        delegate.initRecyclerView(binding.rv)

        binding.rv.adapter=viewAdapter

        // The fragment is the lifecycle owner, so onRecordsChanged only receives results while the
        // fragment is active.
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

    class ConsumeRecordAdapter :BaseRecyclerAdapter<ConsumeRecord>(R.layout.sms_resume_record_list_item){
        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val binding=holder.bind { CountMoneyBinding.bind(it) }

            val item=getItem(position)

            binding.tvTime.text=item.tradeDate.formatDate("MM/dd HH:mm")
            // The absolute value is shown, so a record with tradeVolume -3 reads as 3.
            binding.tvCountMoney.text="发送 ${item.tradeVolume.absoluteValue} 条"
        }
    }
}
