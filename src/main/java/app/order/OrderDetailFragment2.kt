/*
 * Shows a read-only detail dialog for one order. The caller stores the order with setOrder, and
 * when the base class runs onInitView the fragment turns that order into a fixed list of label and
 * value rows. It hands the rows to a RecyclerView adapter, which binds each row into two text
 * views. setOrder must be called before the view is initialized, because setupViews reads the
 * lateinit data.
 */
package app.order

import android.os.Bundle
import app.base.BaseDialogFragment
import app.ext.formatWithComma
import app.model.DetailRow2
import app.adapter.BaseRecyclerAdapter
import com.gp.android.prirobex.R
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import model.OrderData

class OrderDetailFragment2 : BaseDialogFragment() {

    /**
     * Stays uninitialized until setOrder runs, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var data: OrderData
    private val rows = mutableListOf<DetailRow2>()
    private val adapter by lazy { TradeItemAdapter() }
    /**
     * Looks the view up on every access, so it is only usable while the fragment has a view,
     * because requireView throws otherwise.
     */
    private val rvTrades get() = requireView().findViewById<RecyclerView>(R.id.rvTrades)

    fun setOrder(data: OrderData) {
        this.data = data
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.business_order)
    }

    override fun onInitView() {
        super.onInitView()
        setupViews()
        // onViewsReady is an empty hook that runs after the rows have been handed to the adapter.
        onViewsReady()
    }

    fun onViewsReady() = Unit

    private fun setupViews() {
        setTitle("收支详情")
        delegate.initRecyclerView(rvTrades)
        rvTrades.adapter = adapter
        rvTrades.itemAnimator = null
        // Clearing first means that running setupViews again rebuilds the same eight rows instead
        // of appending duplicates.
        rows.clear()
        data.let {
            rows.add(DetailRow2("交易类型", it.tradeType))
            val time = it.tradeTime?.toString("yyyy/MM/dd HH:mm:ss")
            rows.add(DetailRow2("交易时间", time))
            // When operatorCode is null the row shows an empty value; otherwise it shows the name
            // followed by the code in parentheses.
            val opText = if (it.operatorCode == null) "" else "${it.operatorName}(${it.operatorCode})"
            rows.add(DetailRow2("操作用户", opText))
            rows.add(DetailRow2("结算中心", "${it.centerName}(${it.centerCode})"))
            // The unit goes right after the formatted number, and orEmpty makes a missing unit add
            // nothing to the text.
            rows.add(DetailRow2("交易量", "${it.tradeVolume?.formatWithComma()}${it.unit.orEmpty()}"))
            rows.add(DetailRow2("期初余量", "${it.periodStartVolume?.formatWithComma()}${it.unit.orEmpty()}"))
            rows.add(DetailRow2("期末余量", "${it.periodEndVolume?.formatWithComma()}${it.unit.orEmpty()}"))
            rows.add(DetailRow2("结算对象", it.settleTarget))
        }
        adapter.setItems(rows)
    }

    /**
     * Binds each DetailRow2 by putting its label in one TextView and its value in the other.
     */
    private class TradeItemAdapter : BaseRecyclerAdapter<DetailRow2>(R.layout.business_trade_item) {
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val item = getItem(position)
            holder.itemView.findViewById<TextView>(R.id.businessName).text = item.label
            holder.itemView.findViewById<TextView>(R.id.businessValue).text = item.value
        }
    }

}
