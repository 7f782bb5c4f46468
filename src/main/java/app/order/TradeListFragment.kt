/*
 * Shows a dialog of trade records, filtered by `filterState`, with a filter label above the list
 * and a "共 N 条" count below. `onInitView` wires the recycler view to a lazily built adapter,
 * writes the label, requests records and watches category options. Tapping the label opens
 * `TradeFilterFragment` with `filterState` and `categories`; its callback clears the list,
 * rewrites the label and reloads. `loadRecords` tags each request with a counter so only the
 * newest answer fills `records`. Rows show description, time and a signed amount, and tapping one
 * opens `OrderDetailFragment2`.
 */
package app.order

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseRecyclerAdapter
import app.base.BaseDialogFragment
import app.ext.appendColoredText
import app.ext.formatWithComma
import app.scan.ViewIds
import app.scan2.ScopedStore
import com.gp.android.prirobex.R
import model.FilterCriteria
import model.FilterOption
import model.OrderData

/**
 * 交易明细页面
 */
class TradeListFragment : BaseDialogFragment() {
    /**
     * `loadRecords` and `clearItems` refill this list in place before handing it to the adapter
     * through `setItems`.
     */
    val records = ArrayList<OrderData>()
    val filterState = FilterCriteria()
    val categories = ArrayList<FilterOption>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.business_trade_list)
    }

    override fun onInitView() {
        super.onInitView()
        initViews()
        bindFilterButton()
    }

    fun initViews() {
        delegate.initRecyclerView(view?.findViewById<RecyclerView>(ViewIds.recyclerView))
        view!!.findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
        // A null item animator makes a whole-list replacement appear without change animations.
        view!!.findViewById<RecyclerView>(ViewIds.recyclerView).itemAnimator = null

        updateFilterLabel()
        // The first load needs no follow-up, so its callback is empty.
        loadRecords { }
        observeCategories()
    }

    fun bindFilterButton() {
        setOnClickListeners(listOf(view?.findViewById<View>(ViewIds.filterLabel))) { view ->
            onFilterButtonClick(view)
        }
    }

    private fun onFilterButtonClick(view: View) {
        when (view) {
            this.view?.findViewById<View>(ViewIds.filterLabel) -> {
                val filterFragment = TradeFilterFragment()
                filterFragment.setFilter(filterState)
                filterFragment.setOptions(categories)
                // 筛选条件确认后清空列表并重新加载
                filterFragment.setCallback { _: FilterCriteria ->
                    clearItems()
                    updateFilterLabel()
                    showTip("加载中...")
                    loadRecords { hideLoading() }
                }
                filterFragment.showAsDialog(activity)
            }
        }
    }

    fun loadIfAttached(block: () -> Unit) {
        // If the fragment has not started, `block` runs at once and nothing is loaded; otherwise
        // `block` runs on each answer of the new request.
        if (!isStarted) return block()
        loadRecords(block)
        observeCategories()
    }

    fun observeCategories() {
        ScopedStore.Companion().getInstance().observeTagsByYear(viewLifecycleOwner) {
            // Each emission replaces the whole option list rather than merging into it.
            categories.clear()
            categories.addAll(it)
        }
    }

    fun clearItems() {
        // Only the summary and the list are cleared here; the empty view keeps its state until
        // `updateSummary` runs again.
        view!!.findViewById<TextView>(ViewIds.summaryText).text = ""
        records.clear()
        adapter.setItems(records)
    }

    val onItemClick: (OrderData) -> Unit = {
        val detailFragment = OrderDetailFragment2()
        detailFragment.setOrder(it)
        detailFragment.showInContext(activity)
    }

    val adapter by lazy {
        TradeAdapter(onItemClick)
    }

    fun updateFilterLabel() {
        val filterText = StringBuilder()

        // Codes 0 and 1 give fixed month labels, and 2 gives a custom "start~end" range ended by a
        // newline; a missing date leaves its side blank, and any other code adds nothing.
        when (filterState.rangeType) {
            0 -> filterText.append("本月")
            1 -> filterText.append("上月")
            2 -> filterText.append(filterState.startDate?.toString("yyyy-MM-dd") ?: "")
                .append("~").append(filterState.endDate?.toString("yyyy-MM-dd") ?: "")
                .append("\n")
        }

        // 显示过滤类型
        val types = filterState.types
        // Null or empty types mean no type filter. Otherwise each known code adds "|label", so
        // rangeType 0 with types [0, 3] gives "本月|充值-收入|转账-支出", and unknown codes are skipped.
        if (types.isNullOrEmpty()) {
            filterText.append("|全部")
        } else {
            for (type in types) {
                when (type) {
                    0 -> filterText.append("|充值-收入")
                    1 -> filterText.append("|赠送-收入")
                    2 -> filterText.append("|转账-收入")
                    3 -> filterText.append("|转账-支出")
                    4 -> filterText.append("|消费-日账单")
                    5 -> filterText.append("|过期-支出")
                }
            }
        }

        // 将文本显示到过滤框中
        view!!.findViewById<TextView>(ViewIds.filterLabel).text = filterText.toString()
    }

    /**
     * Counts `loadRecords` calls; each callback compares its captured value against this counter.
     */
    private var sectionsGeneration = 0

    fun loadRecords(block: () -> Unit) {
        // Each call sends one request; every answer runs block, but only the latest request's
        // answer replaces records wholesale and refreshes the summary, so an earlier answer that
        // comes late does not bring back an old filter's list.
        val generation = ++sectionsGeneration
        ScopedStore.Companion().getInstance().observeSections(viewLifecycleOwner, filterState) {
            block()
            // Example: two quick calls capture 1 and then 2, so a late answer tagged 1 finds the
            // counter at 2 and is dropped after its block has run.
            if (generation != sectionsGeneration) return@observeSections
            records.clear()
            records.addAll(it)
            updateSummary()
        }
    }

    fun updateSummary() {
        // The empty view is visible only while `records` holds no items.
        view!!.findViewById<TextView>(ViewIds.emptyView).visibility = if (records.isEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Builds "共 N 条" with the count in the primary color and the words in the dark text color.
        view!!.findViewById<TextView>(ViewIds.summaryText).text =
            SpannableStringBuilder()
                .appendColoredText("共 ", getColor(R.color.color_333333))
                .appendColoredText(records.size.toString(), getColor(R.color.colorPrimary))
                .appendColoredText(" 条", getColor(R.color.color_333333))
        adapter.setItems(records)
    }

    class TradeAdapter(
        val select: (OrderData) -> Unit
    ) : BaseRecyclerAdapter<OrderData>(R.layout.business_trade_list_item) {

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val item = getItem(position)
            holder.itemView.findViewById<TextView>(ViewIds.itemTitle).text = item.description ?: ""
            holder.itemView.findViewById<TextView>(ViewIds.itemTime).text = item.createdAt?.toString("yyyy/MM/dd HH:mm:ss")
            // A null amount counts as 0 and shows with "+". A negative amount is negated so that
            // `formatWithComma` always gets the magnitude, and the sign is put in front
            // separately.
            val amount = item.amount ?: 0
            val text = if (amount >= 0) {
                "+  " + formatWithComma(amount)
            } else {
                "-  " + formatWithComma(-amount)
            }
            holder.itemView.findViewById<TextView>(ViewIds.itemAmount).text = text
        }

        override fun onItemClick(holder: BaseViewHolder, position: Int) {
            // A null item at this position skips the callback.
            select(getItem(position) ?: return)
        }
    }
}
