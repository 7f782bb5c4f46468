/*
 * Presents a filter dialog for trades. The caller sets the callback, the options and the current
 * FilterCriteria before the dialog is shown. On init it fills a two-column option grid, either
 * from the supplied options or from ScopedStore when none were given, and syncs the time toggles
 * and date labels from the criteria. Three mutually exclusive time toggles map to types 0, 1 and
 * 2, and only type 2 shows the start and end pickers. On OK it writes the type, dates and checked
 * option ids into that same criteria object, passes it to the callback and dismisses; reset clears
 * it and re-syncs the views.
 */
package app.order

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseDialogFragment
import app.ext.dpToPx
import app.ext.formatMillis
import app.ext.getPixelsFor
import app.ext.setDialogFilterStyle
import app.ext.showToast
import app.scan2.ScopedStore
import app.adapter.BaseRecyclerAdapter
import com.gp.android.prirobex.R
import jsc.kit.datetimepicker.widget.DateTimePicker
import model.FilterCriteria
import model.FilterOption
import org.joda.time.DateTime
import java.util.Date

class TradeFilterFragment : BaseDialogFragment() {

    /**
     * Stays uninitialized until setFilterCallback is called, so pressing OK earlier throws.
     */
    private lateinit var callback: (FilterCriteria) -> Unit
    private val options = mutableListOf<FilterOption>()
    /**
     * Epoch milliseconds for the custom range. updateViews seeds them from the filter, and the
     * pickers replace them.
     */
    private var startTime: Long = 0L
    private var endTime: Long = 0L
    /**
     * The object given to setFilter is mutated in place and is the same object passed to the
     * callback.
     */
    private var filter = FilterCriteria()
    private val adapter by lazy { FilterAdapter() }
    private val rvOptions get() = requireView().findViewById<RecyclerView>(R.id.rvOptions)
    private val tvTime1 get() = requireView().findViewById<TextView>(R.id.tvTime1)
    private val tvTime2 get() = requireView().findViewById<TextView>(R.id.tvTime2)
    private val tvTime3 get() = requireView().findViewById<TextView>(R.id.tvTime3)
    private val tvTimeStart get() = requireView().findViewById<TextView>(R.id.tvTimeStart)
    private val tvTimeEnd get() = requireView().findViewById<TextView>(R.id.tvTimeEnd)
    private val btOk get() = requireView().findViewById<View>(R.id.btOk)
    private val btReset get() = requireView().findViewById<View>(R.id.btReset)
    private val maxSpanMillis = 2678400000L // 31 days
    private val maxRangeMillis = 62985600000L // 729 days, earliest selectable date

    @JvmName("setFilterCallback") // BaseDialogFragment.setCallback has the same JVM signature
    fun setCallback(callback: (FilterCriteria) -> Unit) {
        this.callback = callback
    }

    /**
     * Copies the list itself, but the FilterOption objects are shared, and their isChecked flags
     * are changed here.
     */
    fun setOptions(list: List<FilterOption>) {
        options.clear()
        options.addAll(list)
    }

    fun setFilter(so: FilterCriteria) {
        filter = so
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.business_trade_filter)
    }

    override fun onStart() {
        super.onStart()
        setDialogFilterStyle()
    }

    override fun onInitView() {
        super.onInitView()
        setupRecycler()
        bindClickListeners()
    }

    private fun setupRecycler() {
        rvOptions.adapter = adapter
        rvOptions.itemAnimator = null
        // Supplied options get their checked state from updateViews, which runs next. Observed
        // options arrive after that, so the observer sets the checked flags itself.
        if (options.isNotEmpty()) refreshOptions()
        else observeOptions()
        updateViews()
    }

    private fun observeOptions() {
        // Bound to viewLifecycleOwner, so updates stop when the dialog's view is destroyed.
        ScopedStore.Companion().getInstance().observeTagsByYear(viewLifecycleOwner) {
            options.clear()
            options.addAll(it)
            options.forEach { o -> o.isChecked = filter.getOptionIds()?.contains(o.value) == true }
            refreshOptions()
        }
    }

    private fun refreshOptions() {
        adapter.setItems(options)
        val params = rvOptions.layoutParams
        // two options per row
        val rows = (options.size + 1) / 2
        // For example, 5 options give (5 + 1) / 2 = 3 rows, which makes a height of 150dp
        // converted to pixels.
        params.height = rows * dpToPx(50, resources)
        rvOptions.requestLayout()
    }

    private fun bindClickListeners() {
        val targets = listOf(
            tvTime1,
            tvTime2,
            tvTime3,
            tvTimeStart,
            tvTimeEnd,
            btOk,
            btReset
        )
        setOnClickListeners(targets) { onFilterClick(it) }
    }

    private fun onFilterClick(view: View) {
        // The three toggles act as a radio group, and picking the third one reveals the custom
        // date fields.
        if (view == tvTime1 || view == tvTime2 || view == tvTime3) {
            tvTime1.isSelected = false
            tvTime2.isSelected = false
            tvTime3.isSelected = false
            view.isSelected = true
            val visible = if (tvTime3.isSelected) View.VISIBLE else View.GONE
            tvTimeStart.visibility = visible
            tvTimeEnd.visibility = visible
        } else if (view == tvTimeStart) {
            // The start date is not validated here. It is checked against the end date only when
            // an end date is picked or OK is pressed.
            showDatePicker(requireContext(), startTime) { date ->
                startTime = date.time
                tvTimeStart.text = date.time.formatMillis("开始时间：yyyy-MM-dd")
            }
        } else if (view == tvTimeEnd) {
            // A rejected end date leaves endTime and its label unchanged. For example, an end
            // exactly 31 days after the start fails the greater-or-equal check.
            showDatePicker(requireContext(), endTime) { date ->
                if (date.time < startTime) "结束时间必须大于开始时间".showToast()
                else if (date.time - startTime >= maxSpanMillis) "查询时间间隔不得超过31天".showToast()
                else {
                    endTime = date.time
                    tvTimeEnd.text = date.time.formatMillis("结束时间：yyyy-MM-dd")
                }
            }
        } else if (view == btOk) {
            // If no toggle is selected, the type stored in the filter stays as it was.
            if (tvTime1.isSelected) filter.setType(0)
            if (tvTime2.isSelected) filter.setType(1)
            if (tvTime3.isSelected) {
                // These checks run again because the start may have moved after the end was
                // chosen. Returning early keeps the dialog open and leaves the filter untouched.
                if (endTime < startTime) return "结束时间必须大于开始时间".showToast()
                if (endTime - startTime >= maxSpanMillis) return "查询时间间隔不得超过31天".showToast()
                filter.setType(2)
                filter.setStart(DateTime(startTime))
                filter.setEnd(DateTime(endTime))
            }
            // Options with a null value contribute the id 0.
            val ids = options.filter { it.isChecked }.map { it.value ?: 0 }
            filter.setOptionIds(ids)
            callback(filter)
            dismiss()
        } else if (view == btReset) {
            // updateViews then unchecks every option and resets the range to the last 729 days up
            // to now. notifyDataSetChanged is needed because only the model flags changed.
            filter.clear()
            updateViews()
            adapter.notifyDataSetChanged()
        }
    }

    private fun updateViews() {
        val ids = filter.getOptionIds()
        // When the filter has no ids, every option is unchecked.
        options.forEach { it.isChecked = ids?.contains(it.value) == true }

        tvTime1.isSelected = false
        tvTime2.isSelected = false
        tvTime3.isSelected = false
        // Any other type leaves all three toggles unselected, which hides the date fields.
        when (filter.getType()) {
            0 -> tvTime1.isSelected = true
            1 -> tvTime2.isSelected = true
            2 -> tvTime3.isSelected = true
        }
        val visible = if (tvTime3.isSelected) View.VISIBLE else View.GONE
        tvTimeStart.visibility = visible
        tvTimeEnd.visibility = visible
        val now = System.currentTimeMillis()
        // With no stored dates, the range defaults to the earliest selectable day through now.
        startTime = filter.startDate?.millis ?: (now - maxRangeMillis)
        endTime = filter.endDate?.millis ?: now
        tvTimeStart.text = startTime.formatMillis("开始时间：yyyy-MM-dd")
        tvTimeEnd.text = endTime.formatMillis("结束时间：yyyy-MM-dd")
    }

    private fun showDatePicker(context: Context, time: Long, callback: (Date) -> Unit) {
        val now = System.currentTimeMillis()
        // Limits the selectable dates to the window from maxRangeMillis ago up to the current
        // moment, with time as the initially shown date.
        val min = now - maxRangeMillis
        DateTimePicker.Builder(context)
            .setTitle("选择时间")
            .setCancelTextColor(getPixelsFor(R.color.color_666666))
            .setOkTextColor(getPixelsFor(R.color.colorPrimary))
            .setTitleTextColor(getPixelsFor(R.color.color_666666))
            .setSelectedTextColor(getPixelsFor(R.color.colorPrimary))
            .setKeepLastSelected(true)
            .setYearLabel("年")
            .setMonthLabel("月")
            .setDayLabel("日")
            .setShowYMDHMLabel(true)
            .setShowType(DateTimePicker.ShowType.DAY)
            .let {
                DateTimePicker(
                    context,
                    { date -> callback(date) },
                    Date(min),
                    Date(now),
                    it
                )
                    .show(Date(time))
            }
    }

    private class FilterAdapter : BaseRecyclerAdapter<FilterOption>(R.layout.business_filter_item) {
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val item = getItem(position)
            val tv = holder.itemView.findViewById<TextView>(R.id.tvFilterItem)
            tv.isSelected = item.isChecked
            tv.text = item.label ?: ""
            // The listener is attached on every bind and flips both the view and the model flag,
            // and OK reads the model flag later.
            tv.setOnClickListener { toggleSelected(item, it) }
        }

        private fun toggleSelected(item: FilterOption, view: View) {
            view.isSelected = !view.isSelected
            item.isChecked = view.isSelected
        }
    }

}
