/*
 * Lists orders that match an OrderQuery in a dialog, with a count and an empty-state text.
 * fetchOrders subscribes to ScopedStore items for the filter and replaces the list with each
 * response from the latest request. observeOrders keeps filterItems in step with the store's tags
 * for use by the filter dialog. Tapping the filter label opens OrderFilterFragment with the same
 * filter object, and its callback clears the list, refreshes the label and fetches again; tapping
 * an order opens OrderDetailFragment for that order.
 */
package app.order

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseRecyclerAdapter
import app.adapter.BaseRecyclerAdapter.BaseViewHolder
import app.base.BaseDialogFragment
import app.ext.appendColoredText
import app.ext.formatPrice
import app.model.OrderItem
import app.scan.ViewIds
import app.scan2.ScopedStore
import com.gp.android.prirobex.R
import model.FilterOption
import model.OrderQuery

class OrderListFragment : BaseDialogFragment() {

    private val filter = OrderQuery()

    private val orders = arrayListOf<OrderItem>()

    private val filterItems = arrayListOf<FilterOption>()

    /**
     * Each tap creates a new detail dialog, and setOrder is called before showing it because the
     * detail view reads the order when it is initialized.
     */
    private val onSelect = fun(item: OrderItem) {
        val fragment = OrderDetailFragment()
        fragment.setOrder(item)
        fragment.showInContext(activity)
    }

    private val adapter by lazy { OrderListAdapter(onSelect) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.business_order_list)
    }

    override fun onInitView() {
        super.onInitView()
        setupList()
        bindFilterClick()
    }

    /**
     * Empties the count, the list and the adapter so that rows from the previous filter are not
     * shown while the new request is pending.
     */
    private fun resetList() {
        requireView().findViewById<TextView>(ViewIds.countText).text = ""
        orders.clear()
        adapter.setItems(orders)
    }

    fun reload(block: () -> Unit) {
        // Before the fragment has started, the block runs at once and nothing is fetched;
        // otherwise the block becomes the completion callback and tag observation is registered
        // again.
        if (!isStarted()) return block()
        fetchOrders(block)
        observeOrders()
    }

    private fun observeOrders() {
        // Each emission replaces the tag options wholesale instead of adding to them.
        ScopedStore.Companion().getInstance().observeTags(viewLifecycleOwner) { options ->
            filterItems.clear()
            filterItems.addAll(options)
        }
    }

    private fun setupList() {
        getDelegate().initRecyclerView(view?.findViewById(ViewIds.recyclerView))
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).itemAnimator = null
        updateFilterLabel()
        // The loading tip is hidden when the first response arrives from the store.
        showTip("加载中...")
        fetchOrders {
            hideLoading()
        }
        observeOrders()
    }

    private fun bindFilterClick() {
        setOnClickListeners(listOf(view?.findViewById<View>(ViewIds.filterText)), this::onFilterClick)
    }

    private fun onFilterClick(view: View) {
        if (view == this.view?.findViewById<View>(ViewIds.filterText)) {
            val fragment = OrderFilterFragment()
            fragment.setFilterState(filter)
            fragment.setFilterItems(filterItems)
            // The callback ignores the query it receives and re-reads this fragment's own filter,
            // which is the same object handed to the dialog through setFilterState.
            fragment.setCallback { _: OrderQuery ->
                resetList()
                updateFilterLabel()
                showTip("加载中...")
                fetchOrders {
                    hideLoading()
                }
            }
            fragment.showAsDialog(activity)
        }
    }

    private fun updateFilterLabel() {
        val label = StringBuilder()
        // rangeType 0 and 1 give fixed labels, and 2 gives the custom range as start~end followed
        // by a line break; any other value adds nothing. For example, rangeType 1 with statuses
        // [1, 3] yields 上月|待支付|交易成功, while empty statuses append |全部, and unknown status codes are
        // skipped.
        when (filter.rangeType) {
            0 -> {
                label.append("本月")
            }
            1 -> {
                label.append("上月")
            }
            2 -> {
                val start = filter.startTime?.toString("yyyy-MM-dd") ?: ""
                val end = filter.endTime?.toString("yyyy-MM-dd") ?: ""
                label.append(start).append("~").append(end).append("\n")
            }
        }
        if (filter.statuses.isNullOrEmpty()) {
            label.append("|全部")
        } else {
            for (i in filter.statuses!!) {
                val value = when (i) {
                    0 -> "|完成"
                    1 -> "|待支付"
                    2 -> "|交易失败"
                    3 -> "|交易成功"
                    4 -> "|待入账"
                    else -> null
                }
                if (value != null) {
                    label.append(value)
                }
            }
        }
        requireView().findViewById<TextView>(ViewIds.filterText).text = label.toString()
    }

    /**
     * Counts fetch requests; each observer captures the value that was current when it was
     * registered.
     */
    private var ordersGeneration = 0

    private fun fetchOrders(loadingFinished: () -> Unit) {
        // For example, a first fetch gets 1 and a later filter change gets 2. If the first
        // observer fires afterwards, its 1 no longer matches and the list is left alone, though
        // loadingFinished has still run for it.
        val generation = ++ordersGeneration
        ScopedStore.Companion().getInstance().observeItems(
            viewLifecycleOwner, filter
        ) { data ->
            loadingFinished()
            // Only the latest request's answer replaces the list, rather than merging it, so the
            // count and the empty view always match the latest filter.
            if (generation != ordersGeneration) return@observeItems
            orders.clear()
            orders.addAll(data)
            updateCount()
        }
    }

    /**
     * Shows the empty text only when there are no orders and writes the count as 共 N 条 with the
     * number in the primary color. It then pushes the list to the adapter.
     */
    private fun updateCount() {
        requireView().findViewById<TextView>(ViewIds.emptyText)
            .isVisible = orders.isEmpty()
        requireView().findViewById<TextView>(ViewIds.countText).text =
            SpannableStringBuilder().appendColoredText(
                "共 ",
                getColor(R.color.color_333333)
            ).appendColoredText(
                orders.size.toString(),
                getColor(R.color.colorPrimary)
            ).appendColoredText(
                " 条",
                getColor(R.color.color_333333)
            )
        adapter.setItems(orders)
    }

    class OrderListAdapter(private val select: (OrderItem) -> Unit) :
        BaseRecyclerAdapter<OrderItem>(R.layout.business_order_list_item) {

        override fun onItemClick(holder: BaseViewHolder?, position: Int) {
            // A position with no item produces no callback.
            select(getItem(position) ?: return)
        }

        override fun onBindItem(holder: BaseViewHolder, position: Int) {
            val order = getItem(position)

            // A missing item name is treated as empty before the spec is appended.
            holder.itemView.findViewById<TextView>(ViewIds.titleText).text = (order.itemName ?: "") + order.spec
            holder.itemView.findViewById<TextView>(ViewIds.quantityText).text = "X" + order.quantity
            // This is the same total as on the detail screen: a missing quantity or price counts
            // as zero.
            val amount = (order.quantity ?: 0) * (order.unitPrice ?: 0.0)
            holder.itemView.findViewById<TextView>(ViewIds.amountText).text = "￥" + formatPrice(amount)
            // A missing group or creation time sets null text, which leaves the field blank.
            holder.itemView.findViewById<TextView>(ViewIds.timeText).text =
                order.group?.createdAt?.toString("yyyy/MM/dd HH:mm:ss")
            val type = order.group?.payType
            // 1 = Alipay, 2 = WeChat; other types leave the icon untouched
            holder.itemView.findViewById<ImageView>(ViewIds.iconImage).setImageResource(
                when (type) {
                    1 -> R.drawable.ic_wallet_alipay
                    2 -> R.drawable.ic_wallet_weixin
                    else -> return
                }
            )
        }
    }
}
