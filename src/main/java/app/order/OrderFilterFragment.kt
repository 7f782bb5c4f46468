/*
 * Presents a dialog for filtering orders by a time span and by a set of selectable options, and
 * hands the result to a callback as an OrderQuery. The time span is the current month, the
 * previous month, or a custom range under 31 days. The host must call setCallback before OK is
 * pressed, and may seed the options and the previous query through setFilterItems and
 * setFilterState. onInitView sets up the list and the click handlers, and refreshSelection copies
 * filterState into the option flags, the time buttons and the date labels. onFilterClick edits
 * startTime and endTime, and on OK writes them with the chosen options back into the same
 * filterState object.
 */
package app.order

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseRecyclerAdapter
import app.base.BaseDialogFragment
import app.ext.dpToPx
import app.ext.endOfMonth
import app.ext.formatMillis
import app.ext.getPixelsFor
import app.ext.setDialogFilterStyle
import app.ext.startOfMonth
import app.scan2.ScopedStore
import app.scan.ViewIds
import com.gp.android.prirobex.R
import jsc.kit.datetimepicker.widget.DateTimePicker
import java.util.Date
import model.FilterOption
import model.OrderQuery
import org.joda.time.DateTime

class OrderFilterFragment : BaseDialogFragment() {

    /**
     * Set only through setCallback; if the host never calls it, pressing OK throws
     * UninitializedPropertyAccessException when the lateinit property is read.
     */
    private lateinit var callback: (OrderQuery) -> Unit
    /**
     * Milliseconds for the custom range. refreshSelection fills them from filterState or from
     * defaults, and the two date pickers change them.
     */
    private var startTime = 0L
    private var endTime = 0L
    /**
     * Holds whatever object setFilterState passed in, not a copy, so the OK and reset actions
     * change the caller's instance.
     */
    private var filterState: OrderQuery = OrderQuery()
    /**
     * The same FilterOption objects are shown by FilterAdapter, whose taps flip isSelected; OK
     * reads those flags from this list.
     */
    private val filterItems: ArrayList<FilterOption> = arrayListOf()
    // Longest span allowed between start and end of a custom range (31 days)
    private val maxRangeMillis = 31 * 24 * 60 * 60 * 1000L
    // How far back the date picker reaches (729 days)
    private val defaultRangeMillis = 729L * 24 * 60 * 60 * 1000
    private val adapter by lazy {
        FilterAdapter()
    }


    /**
     * Compares the clicked view with each known view in turn; the first match handles the click
     * and returns.
     */
    private fun onFilterClick(view: View) {
        // The three time buttons act as a radio group: all are cleared, the tapped one is
        // selected, and the date labels are shown only for the custom range.
        if ((view == this@OrderFilterFragment.view?.findViewById<View>(ViewIds.tvTime1)) ||
            (view == this@OrderFilterFragment.view?.findViewById<View>(ViewIds.tvTime2)) || (view == this@OrderFilterFragment.view?.findViewById<View>(
                ViewIds.tvTime3
            ))
        ) {
            ((this@OrderFilterFragment.view?.findViewById<View>(ViewIds.tvTime1)) as TextView).isSelected =
                false
            ((this@OrderFilterFragment.view?.findViewById<View>(ViewIds.tvTime2)) as TextView).isSelected =
                false
            ((this@OrderFilterFragment.view?.findViewById<View>(ViewIds.tvTime3)) as TextView).isSelected =
                false
            view.isSelected = true

            if (((this@OrderFilterFragment.view?.findViewById<View>(ViewIds.tvTime3)) as TextView).isSelected) {
                (this@OrderFilterFragment.view?.findViewById<View>(ViewIds.tvTimeStart) as TextView).visibility =
                    View.VISIBLE
                ((this@OrderFilterFragment.view?.findViewById<View>(ViewIds.tvTimeEnd)) as TextView).visibility =
                    View.VISIBLE
            } else {
                ((this@OrderFilterFragment.view?.findViewById<View>(ViewIds.tvTimeStart)) as TextView).visibility =
                    View.GONE
                ((this@OrderFilterFragment.view?.findViewById<View>(ViewIds.tvTimeEnd)) as TextView).visibility =
                    View.GONE
            }
            return
        }
        if (view == this@OrderFilterFragment.view?.findViewById<View>(ViewIds.tvTimeStart)) {
            // The start date is not checked here; it is checked when the end date is picked and
            // again on OK.
            showDatePicker(requireContext(), startTime) { date ->
                startTime = date.time
                (this@OrderFilterFragment.view?.findViewById<View>(ViewIds.tvTimeStart) as TextView).text = date.time.formatMillis("开始时间：yyyy-MM-dd")
            }
            return
        }

        if (view == this@OrderFilterFragment.view?.findViewById<View>(ViewIds.tvTimeEnd)) {
            // A rejected end date leaves endTime unchanged. For example, with a start of Jan 1
            // 00:00, Jan 31 is 30 days later and is accepted, but Feb 1 is exactly 31 days later,
            // is not below maxRangeMillis, and is rejected.
            showDatePicker(requireContext(), endTime) { date ->
                if (date.time < startTime) {
                    setStatusText("结束时间必须大于开始时间")
                } else if (date.time - startTime < maxRangeMillis) {
                    endTime = date.time

                    (this@OrderFilterFragment.view?.findViewById<View>(ViewIds.tvTimeEnd) as TextView).text = date.time.formatMillis("结束时间：yyyy-MM-dd")
                } else {
                    setStatusText("查询时间间隔不得超过31天")
                }
            }

            return
        }

        // Only the selected time button writes dates. If none is selected, timeType and the dates
        // stay as they already were in filterState.
        if (view == this@OrderFilterFragment.view?.findViewById<View>(ViewIds.btOk)) {
            val now = DateTime.now()
            if (((this@OrderFilterFragment.view?.findViewById<View>(ViewIds.tvTime1)) as TextView).isSelected) {
                // Current month: from its first day up to the present moment.
                filterState.timeType = 0
                filterState.startDate = now.startOfMonth()
                filterState.endDate = now

            }
            if (((this@OrderFilterFragment.view?.findViewById<View>(ViewIds.tvTime2)) as TextView).isSelected) {
                // Previous month in full. For example, in mid-March this gives the start of
                // February through endOfMonth of February.
                val lastMonth: DateTime = now.minusMonths(1)
                filterState.timeType = 1
                filterState.startDate = lastMonth.startOfMonth()
                filterState.endDate = endOfMonth(lastMonth)
            }
            if (((this@OrderFilterFragment.view?.findViewById<View>(ViewIds.tvTime3)) as TextView).isSelected) {
                if (endTime < startTime) {
                    setStatusText("结束时间必须大于开始时间")
                    return
                }
                if (endTime - startTime >= maxRangeMillis) {
                    setStatusText("查询时间间隔不得超过31天")
                    return
                }
                filterState.timeType = 2
                filterState.startDate = DateTime(startTime)
                filterState.endDate = DateTime(endTime)

            }
            // Collects the value of every selected option, and a null value is recorded as 0. This
            // replaces the previous selectedIds completely.
            val selections = mutableListOf<Int>()
            filterItems.forEach { item ->
                if (item.isSelected) {
                    selections.add(item.value ?: 0);
                }
            }
            filterState.selectedIds = selections
            // The callback receives the mutated filterState itself, and the dialog closes only
            // after the callback returns.
            callback.invoke(filterState)
            dismiss()
            return
        }

        if (view == this@OrderFilterFragment.view?.findViewById<View>(ViewIds.btReset)) {

            // reset changes the shared state, and refreshSelection then rebuilds the item flags,
            // the time option and the date labels from it; the rows are redrawn with the flags.
            filterState.reset()
            refreshSelection()
            adapter.notifyDataSetChanged()
            return
        }
    }

    /**
     * The picker allows dates from 729 days before now up to now, opens at the given time, and
     * passes the chosen Date to the callback.
     */
    private fun showDatePicker(context: Context, time: Long, callback: (Date) -> Unit) {

        val now = System.currentTimeMillis()
        // Configured for day-level selection with year, month and day labels, and it keeps the
        // last selected value.
        var background =
            DateTimePicker.Builder(context).setTitle("选择时间").setCancelTextColor(getPixelsFor(R.color.color_666666))
                .setOkTextColor(getPixelsFor(R.color.colorPrimary))
                .setTitleTextColor(getPixelsFor(R.color.color_666666))
                .setSelectedTextColor(getPixelsFor(R.color.colorPrimary))
                .setKeepLastSelected(true)
                .setYearLabel("年").setMonthLabel("月").setDayLabel("日").setShowYMDHMLabel(true).setShowType(DateTimePicker.ShowType.DAY)

        DateTimePicker(
            context, { date ->
                callback.invoke(date)
            }, Date(now - defaultRangeMillis), Date(now), background
        ).show(Date(time))

    }

    /**
     * Kotlin callers still call setCallback, while Java callers see the method as
     * setFilterCallback.
     */
    @JvmName("setFilterCallback") // BaseDialogFragment.setCallback has the same JVM signature
    fun setCallback(callback: (OrderQuery) -> Unit) {
        this.callback = callback
    }

    /**
     * Calling this before the view is created makes initRecyclerView use these items and skip the
     * store.
     */
    fun setFilterItems(list: List<FilterOption>) {
        filterItems.clear()
        filterItems.addAll(list)
    }

    fun setFilterState(so: OrderQuery) {
        filterState = so
    }

     private fun loadFilterItems() {
        // Each emission replaces the items and reapplies selectedIds to them before the list is
        // redrawn. Because viewLifecycleOwner is used, this must run while the fragment has a
        // view.
        ScopedStore.Companion().getInstance().observeTags(viewLifecycleOwner) { item ->
            filterItems.clear()
            filterItems.addAll(item)
            val list = filterState.selectedIds
            filterItems.forEach { it.isSelected = list != null && list.contains(it.value) }
            updateFilterList()
        }
    }

    private fun initRecyclerView() {
        (view?.findViewById<View>(ViewIds.rvFilterItems) as RecyclerView).adapter = adapter
        (view?.findViewById<View>(ViewIds.rvFilterItems) as RecyclerView).itemAnimator = null
        // Items preset through setFilterItems are shown directly, and the store is read only when
        // the list is empty.
        if (filterItems.size > 0) {
            updateFilterList()
        } else {
            loadFilterItems()
        }
        // This runs after the list is set up, so selection flags are applied to the current items.
        // When items arrive later from the cache, selectedIds is applied to them before they are
        // rebound through updateFilterList.
        refreshSelection()
    }

    private fun initViews() {
        // The non-null assertions require all seven views to exist in business_order_filter, and
        // every one of them shares the single onFilterClick handler.
        setOnClickListeners(listOf(view?.findViewById<View>(ViewIds.tvTime1)!!, view?.findViewById<View>(ViewIds.tvTime2)!!, view?.findViewById<View>(
            ViewIds.tvTime3)!!, view?.findViewById<View>(ViewIds.tvTimeStart)!!, view?.findViewById<View>(ViewIds.tvTimeEnd)!!, view?.findViewById<View>(ViewIds.btOk)!!, view?.findViewById<View>(ViewIds.btReset)!!), View.OnClickListener { v -> onFilterClick(v) })

    }

    override fun onInitView() {
        super.onInitView()
        // The list is built and selections are applied first, and only then are the click handlers
        // attached.
        initRecyclerView()
        initViews()
    }

    /**
     * Sets the list height to one 50dp row per pair of items, rounded up. For example, 5 items
     * give (5+1)/2 = 3 rows, which is 150dp.
     */
    private fun updateFilterList() {
        adapter.setData(filterItems)
        (view?.findViewById<View>(ViewIds.rvFilterItems) as RecyclerView).layoutParams.height =
            dpToPx(50, resources) * ((filterItems.size + 1) / 2)
        (view?.findViewById<View>(ViewIds.rvFilterItems) as RecyclerView).requestLayout()
    }

    /**
     * Rebuilds all visible state from filterState, and it does not notify the adapter itself.
     */
    private fun refreshSelection() {

        val list = filterState.selectedIds

        filterItems.forEach { it.isSelected = list != null && list.contains(it.value) }
        (view?.findViewById<View>(ViewIds.tvTime1) as TextView).isSelected = false
        (view?.findViewById<View>(ViewIds.tvTime2) as TextView).isSelected = false
        (view?.findViewById<View>(ViewIds.tvTime3) as TextView).isSelected = false
        // A timeType other than 0, 1 or 2 leaves all three time buttons unselected, which also
        // hides the date labels.
        when (filterState.timeType) {
            0 -> (view?.findViewById<View>(ViewIds.tvTime1) as TextView).isSelected = true
            1 -> (view?.findViewById<View>(ViewIds.tvTime2) as TextView).isSelected = true
            2 -> (view?.findViewById<View>(ViewIds.tvTime3) as TextView).isSelected = true
        }
        if ((view?.findViewById<View>(ViewIds.tvTime3) as TextView).isSelected) {
            (view?.findViewById<View>(ViewIds.tvTimeStart) as TextView).visibility = View.VISIBLE
            (view?.findViewById<View>(ViewIds.tvTimeEnd) as TextView).visibility = View.VISIBLE
        } else {
            (view?.findViewById<View>(ViewIds.tvTimeStart) as TextView).visibility = View.GONE
            (view?.findViewById<View>(ViewIds.tvTimeEnd) as TextView).visibility = View.GONE
        }
        val now = System.currentTimeMillis()
        // Missing dates fall back to the full picker range, which runs from 729 days ago to now.
        startTime = filterState.startDate?.millis ?: (now - defaultRangeMillis)
        endTime = filterState.endDate?.millis ?: now

        (view?.findViewById<View>(ViewIds.tvTimeStart) as TextView).text =startTime.formatMillis("开始时间：yyyy-MM-dd")
        (view?.findViewById<View>(ViewIds.tvTimeEnd) as TextView).text =endTime.formatMillis("结束时间：yyyy-MM-dd")

    }

    override fun onStart() {
        super.onStart()
        // The dialog filter style is applied each time the fragment starts.
        setDialogFilterStyle()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is chosen here, before onInitView looks up views by their ids.
        setLayoutId(R.layout.business_order_filter)
    }

    /**
     * Binds each option to a text view and reflects its isSelected flag there.
     */
    class FilterAdapter :
        BaseRecyclerAdapter<FilterOption>(R.layout.business_filter_item) {
        override fun onBindItem(holder: BaseViewHolder, position: Int) {
            val item = getItem(position)
            val textView = holder.itemView.findViewById<TextView>(ViewIds.tvFilterItem)
            textView.isSelected = item.isSelected
            textView.text = item.label ?: ""
            // The listener is set again on every bind and captures the item for that position, so
            // a recycled view toggles its current item.
            textView.setOnClickListener {
                toggleItem(item, it)
            }
        }

        /**
         * Flips the view's state and copies it into the model, so OK sees the change without a
         * rebind.
         */
        private fun toggleItem(item: FilterOption, v: View) {
            v.isSelected = !v.isSelected
            item.isSelected = v.isSelected

        }
    }
}
