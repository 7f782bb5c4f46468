/*
 * Shows one scan record as a list of label/value rows in a dialog. The record arrives through
 * liveEvents and can be either a locally stored BaseScanRecord or a server Record. A missing
 * record dismisses the dialog at once. The bill-code row is decorated and opens an order query
 * when tapped. Local records show a delete bar; a confirmed delete posts true back to the opener
 * through postResultByUuid and then dismisses the dialog. Server records hide that bar and show a
 * push time in place of an upload time.
 */
package app.scanfilter

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseRecyclerAdapter
import app.base.BaseDialogFragment
import app.ext.appendColoredText
import app.ext.formatDate
import app.ext.toNonNullString
import app.query.OrderQueryFragment
import push.Record
import org.joda.time.DateTime
import app.scan.model.BaseScanRecord
import app.scan.model.ProblemScan
import app.scan.model.SignRecord
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import courier.ParcelStatus

class ScanDetailFragment : BaseDialogFragment() {
    // 详情列表的实体
    class DetailItem(
            // 名称的内容
            val name: String,
            // 数值
            val value: String)

    // 适配器
    val detailAdapter = DetailAdapter()

    /**
     * Renders DetailItem rows. Only rows whose label contains the bill-code word get the query
     * link.
     */
    inner class DetailAdapter : BaseRecyclerAdapter<DetailItem>(R.layout.scan_detail_item) {
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val item = getItem(position)
            val v = holder.itemView
            v.findViewById<TextView>(R.id.tvDetailLabel).text = item.name

            // 添加单击事件
            if (item.name.contains("单号")) {
                // Among the labels built in this file, only the first row, the bill code, matches
                // this check.
                val value = v.findViewById<TextView>(R.id.tvDetailValue)

                // 应用颜色
                val ssb = SpannableStringBuilder()
                appendColoredText(ssb, item.value, getPixelsFor(R.color.color_666666))
                // For example, a value of 123 shows as "123    |  查单", with the suffix in the
                // primary colour.
                appendColoredText(ssb, "    |  查单", getPixelsFor(R.color.colorPrimary))
                value.text = ssb
                // The query receives the raw item.value, not the decorated text.
                v.findViewById<TextView>(R.id.tvDetailValue).setOnClickListener { v ->
                    OrderQueryFragment()
                            .setBillCode(item.value)
                            .showInContext(requireContext())
                }
            } else {
                v.findViewById<TextView>(R.id.tvDetailValue).text = item.value
                // The listener is reset because row views are reused, and a recycled bill-code row
                // would otherwise keep its click handler.
                v.findViewById<TextView>(R.id.tvDetailValue).setOnClickListener(null)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setLayoutId(R.layout.scan_detail)
    }

    override fun onInitView() {
        super.onInitView()


        setTitle("单号详情")


        // 初始化列表
        delegate.setupRecyclerView(requireView().findViewById<RecyclerView>(R.id.recyclerView), true)
        // PendingFragment sets this through postLiveEvent before the dialog is shown.
        val e = liveEvents.value
        // Dismisses the dialog and returns before any adapter is attached when no record was
        // passed.
        if (e == null) {
            dismissFragment()
            return
        }

        // A value of any other type leaves the list empty.
        if (e is BaseScanRecord<*>) {
            showRecord(e)
        } else if (e is Record) {
            showRemoteRecord(e)
        }

        // The adapter is attached only after the rows have been filled in.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = detailAdapter
    }

    private fun onDeleteClick(w: ScanDetailFragment, item: BaseScanRecord<*>, v: View) {
        // The handler acts only when the clicked view is the delete button. The fragment passed in
        // is the one that bound the listener in showRecord.
        if (v == w.view?.findViewById<View>(R.id.btnDelete)) {
            AppManager.getInstance().createDataManager()
                    .confirmDelete(w.asFragment(), item)
                    .observe(w.asFragment()) { res -> w.onDeleteDone(res) }
        }
    }

    // 删除结果
    private fun onDeleteDone(res: Boolean) {
        // Posting true lets the opener's putCallbackByUuid remove this record from the pending
        // list.
        if (res == true) {
            // 关闭Fragment
            postResultByUuid(true)
            dismissFragment()
        }
    }

    /**
     * 显示本地的扫描记录
     *
     * @param record 扫描记录
     */
    private fun showRecord(record: BaseScanRecord<*>) {
        // The bottom bar is shown for local records. Once the rows are built, btnDelete is wired
        // to onDeleteClick with this record.
        requireView().findViewById<LinearLayout>(R.id.layoutBottom).visibility = View.VISIBLE
        // Clearing first means a repeated call does not append duplicate rows.
        detailAdapter.getDataList().clear()
        detailAdapter.getDataList().add(DetailItem("单号", toNonNullString(record.billCode)))
        detailAdapter.getDataList().add(DetailItem("业务类型", toNonNullString(record.scanType.getLabel())))
        detailAdapter.getDataList().add(DetailItem("快递公司", toNonNullString(record.getItem()?.getLabel())))
        detailAdapter.getDataList().add(DetailItem("扫描人员", toNonNullString(record.scanEmployeeCode)))
        detailAdapter.getDataList().add(DetailItem("扫描时间", toNonNullString(record.getFormattedScanTime())))
        // Sign records add a signer row. Problem records add their problem type and description
        // instead. Other records add nothing here.
        if (record is SignRecord) {
            detailAdapter.getDataList().add(DetailItem("签收人", toNonNullString(record.signer)))
        } else if (record is ProblemScan) {
            detailAdapter.getDataList().add(DetailItem("问题件类型", toNonNullString(record.typeName)))
            detailAdapter.getDataList().add(DetailItem("问题件描述", toNonNullString(record.description)))
        }

        // 上传时间
        detailAdapter.getDataList().add(DetailItem("上传时间", formatDateDefault(record.uploadTime)))

        // 绑定事件
        setOnClickListeners(listOf(view?.findViewById<View>(R.id.btnDelete)), View.OnClickListener { v -> onDeleteClick(this, record, v) })

    }

    /**
     * 显示服务器的单号记录
     *
     * @param record 服务器记录
     */
    private fun showRemoteRecord(record: Record) {
        // 不显示删除按钮
        requireView().findViewById<View>(R.id.layoutBottom).visibility = View.GONE


        // The same base rows as for a local record, filled from the server fields through the
        // extension properties below.
        detailAdapter.getDataList().clear()
        detailAdapter.getDataList().add(DetailItem("单号", toNonNullString(record.billCode)))
        detailAdapter.getDataList().add(DetailItem("业务类型", toNonNullString(record.businessType)))
        detailAdapter.getDataList().add(DetailItem("快递公司", toNonNullString(record.courierName)))
        detailAdapter.getDataList().add(DetailItem("扫描人员", toNonNullString(record.scanEmployeeCode)))
        detailAdapter.getDataList().add(DetailItem("扫描时间", toNonNullString(record.scanTime)))
        // typeCode maps to the server's scanType. Only the SIGN and PROBLEM codes add extra rows.
        val code = record.typeCode
        if (code == ParcelStatus.SIGN.code) {
            // 显示签收件内容
            detailAdapter.getDataList().add(DetailItem("签收人", toNonNullString(record.signer)))
        } else if (code == ParcelStatus.PROBLEM.code) {
            // 显示问题件内容
            detailAdapter.getDataList().add(DetailItem("问题件类型", toNonNullString(record.problemTypeName)))
            detailAdapter.getDataList().add(DetailItem("问题件描述", toNonNullString(record.description)))
        }

        // 推送时间
        detailAdapter.getDataList().add(DetailItem("推送时间", formatDateDefault(record.pushTime)))
    }

}

// The server record's fields under the names this screen reads them by.
private val Record.businessType get() = scanTypeName
private val Record.courierName get() = corpTypeName
private val Record.scanEmployeeCode get() = employeeCode
/**
 * showRemoteRecord compares this value against ParcelStatus codes.
 */
private val Record.typeCode get() = scanType
private val Record.signer get() = signMan
private val Record.description get() = problemDescription
private val Record.pushTime get() = processTime

private fun toNonNullString(value: Any?): String = value.toNonNullString()

/**
 * Accepts a null time and passes it to formatDate as-is.
 */
private fun formatDateDefault(time: DateTime?): String = time.formatDate()

private fun appendColoredText(ssb: SpannableStringBuilder, text: String, color: Int) = ssb.appendColoredText(text, color)

/**
 * Resolves a colour resource to a colour value through the application context.
 */
private fun getPixelsFor(colorRes: Int): Int = ContextCompat.getColor(AppManager.getInstance(), colorRes)
