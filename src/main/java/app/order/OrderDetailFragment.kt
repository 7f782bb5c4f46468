/*
 * Shows one order's details as label/value rows in a dialog. setOrder stores the order. When the
 * view is initialized, populateRows builds DetailRow entries from the order and its group and
 * passes them to OrderItemAdapter, which binds each row's title, value and optional icon. setOrder
 * must therefore run before the view is built, since the order is held in a lateinit field.
 */
package app.order

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseRecyclerAdapter
import app.adapter.BaseRecyclerAdapter.BaseViewHolder
import app.base.BaseDialogFragment
import app.ext.formatPrice
import app.model.DetailRow
import app.model.OrderItem
import app.scan.ViewIds
import com.gp.android.prirobex.R

class OrderDetailFragment : BaseDialogFragment() {

    private lateinit var data: OrderItem

    private val rows = arrayListOf<DetailRow>()

    private val adapter by lazy { OrderItemAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.business_order)
    }

    override fun onInitView() {
        super.onInitView()
        populateRows()
        onDataLoaded()
    }

    private fun populateRows() {
        setTitle("订单详情")

        getDelegate().initRecyclerView(view?.findViewById(ViewIds.recyclerView))
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).itemAnimator = null

        // Rows are rebuilt from scratch on each call, so a second call does not duplicate entries.
        // When the order has no group the method returns here, before anything reaches the
        // adapter.
        rows.clear()
        val group = data.group ?: return
        rows += DetailRow("订单号", group.orderNo)
        val user =
            if (group.userId == null) "" else "${group.userName}(${group.userId})"
        rows += DetailRow("订单创建用户", user)
        rows += DetailRow("订单创建时间", group.createdAt?.toString("yyyy/MM/dd HH:mm:ss"))
        rows += DetailRow("充值-结算中心", "${group.centerName}(${group.centerCode})")
        rows += DetailRow("套餐", "${data.itemName}${data.spec}\nX${data.quantity}")
        // A missing quantity or price counts as zero, so 3 at 9.9 gives about 29.7, and a null
        // price gives 0.0.
        val amount = (data.quantity ?: 0) * (data.unitPrice ?: 0.0)
        rows += DetailRow("支付金额", "￥${formatPrice(amount)}")
        // 1 = Alipay, 2 = WeChat
        val icon = when (group.payType) {
            1 -> getDrawable(R.drawable.ic_wallet_alipay)
            2 -> getDrawable(R.drawable.ic_wallet_weixin)
            else -> null
        }
        rows += DetailRow("支付方式", group.payMethod, icon)
        // Only the first transaction id is shown; a null or empty list gives a null value.
        val txIds = group.txIds?.let {
            it.firstOrNull()
        }
        rows += DetailRow("交易流水号", txIds)
        rows += DetailRow("订单状态", group.orderStatusName)

        adapter.setItems(rows)
    }

    private fun onDataLoaded() {

    }

    fun setOrder(data: OrderItem) {
        this.data = data
    }

    class OrderItemAdapter : BaseRecyclerAdapter<DetailRow>(R.layout.business_order_item) {

        override fun onBindItem(holder: BaseViewHolder, position: Int) {
            val item = getItem(position)
            holder.itemView.findViewById<TextView>(ViewIds.titleText).text = item.title
            holder.itemView.findViewById<TextView>(ViewIds.valueText).text = item.value
            // Rows are recycled, so the icon is hidden when a row has none; otherwise an icon
            // bound to an earlier row would stay visible.
            if (item.icon != null) {
                holder.itemView.findViewById<ImageView>(ViewIds.iconImage).apply {
                    isVisible = true
                    setImageDrawable(item.icon)
                }
            } else {
                holder.itemView.findViewById<ImageView>(ViewIds.iconImage).isVisible = false
            }
        }
    }
}
