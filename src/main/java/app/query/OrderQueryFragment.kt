/*
 * Shows the bill code, then sends billDetailRequest for it and corpType. The answer fills the
 * masked waybill text and the track list, shows the empty view when there are no steps, and is
 * handed to the result listener. billCode and corpType must be set before onInitView runs, because
 * it reads them only once. Track rows show an image count only when they have images, and tapping
 * one opens its image paths as OssUrl entries.
 */
package app.query

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseRecyclerAdapter
import app.base.BaseDialogFragment
import app.ralveren.RalveRenImageFragment
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import courier.CourierCompany
import model.OssUrl
import track.BillTrack

/**
 * Bill query result: the bill's waybill data and its track (`v1/GPTrackBillService/GetBillTrack`
 * with `v1/GPBillDataService/GetBillInfo`); a track step with images opens them in
 * RalveRenImageFragment.
 */
class OrderQueryFragment : BaseDialogFragment() {

    /**
     * The setter is renamed on the JVM because setBillCode(String) below would otherwise clash
     * with it.
     */
    @set:JvmName("assignBillCode")
    var billCode: String? = null

    var corpType: CourierCompany? = null

    private var resultListener: ((Any?) -> Unit)? = null

    private val adapter = object : BaseRecyclerAdapter<BillTrack.Item>(R.layout.order_query_item) {
        override fun onBind(holder: BaseViewHolder, position: Int) {
            val item = getItem(position)
            holder.itemView.findViewById<TextView>(R.id.tvTrackText).text = item.text
            val images = item.images.orEmpty()
            val imageView = holder.itemView.findViewById<TextView>(R.id.tvTrackImages)
            // GONE removes the label's space for rows without images.
            imageView.visibility = if (images.isEmpty()) View.GONE else View.VISIBLE
            imageView.text = "查看图片(${images.size})"
        }

        override fun onItemClick(holder: BaseViewHolder, position: Int) {
            val images = getItem(position)?.images.orEmpty()
            // Rows without images ignore taps.
            if (images.isEmpty()) return
            RalveRenImageFragment()
                .setImageUrls(images.map { OssUrl().apply { url = it.path } })
                .showAsDialog(activity)
        }
    }

    /**
     * Returns the fragment so calls chain.
     */
    fun setBillCode(code: String): OrderQueryFragment {
        billCode = code
        return this
    }

    fun setResultListener(listener: (Any?) -> Unit): OrderQueryFragment {
        resultListener = listener
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.order_query)
    }

    override fun onInitView() {
        super.onInitView()
        setTitle("单号查询")
        setHomeAsUpEnabled(true)
        // A null code becomes empty and is still requested.
        val code = billCode.orEmpty()
        requireView().findViewById<TextView>(R.id.tvQueryBillCode).text = "单号：$code"
        val list = requireView().findViewById<RecyclerView>(R.id.rvTrack)
        delegate.initRecyclerView(list)
        list.adapter = adapter
        AppManager.getInstance().settings.billDetailRequest(code, corpType)
            .enqueueWith(true, this) { response ->
                val detail = response.data
                val waybill = detail?.waybill
                requireView().findViewById<TextView>(R.id.tvQueryReceiver).text =
                    waybill?.maskedWaybillText.orEmpty()
                adapter.setData(detail?.ralveRen?.items.orEmpty())
                // Shown only when the answer has no track steps, which includes a null detail.
                requireView().findViewById<TextView>(R.id.tvQueryEmpty).visibility =
                    if (adapter.itemCount == 0) View.VISIBLE else View.GONE
                // Also called with null when the response has no data.
                resultListener?.invoke(detail)
            }
    }
}
