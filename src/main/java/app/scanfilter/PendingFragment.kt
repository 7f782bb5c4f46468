/*
 * Shows the locally stored scan records that are still waiting to be uploaded, and keeps the list
 * and its count header in step with the shared storage. Each emission of storage.items replaces
 * the adapter's whole list and recomputes the header. Tapping a row opens ScanDetailFragment.
 * Long-pressing a row asks to confirm deletion. In both cases a positive result removes that row
 * locally. The upload, clear and query buttons all go through handleClick. Upload and clear do
 * nothing while the list is empty. Clearing deletes every listed record in the background and then
 * empties the list.
 */
package app.scanfilter

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.widget.KitFragment
import app.adapter.BaseRecyclerAdapter
import app.base.BaseDialogFragment
import app.ext.appendColoredText
import app.ext.getIconDrawable
import app.ext.toNonNullString
import app.scan.model.BaseScanRecord
import app.scan.model.PhotoScan
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import courier.CourierCompany

class PendingFragment : BaseDialogFragment() {

    /**
     * The click handlers, the bulk delete and the count header all read this adapter's dataList,
     * so it is the single source of what the screen shows.
     */
    val pendingAdapter = PendingAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.pending)
    }

    override fun onInitView() {
        super.onInitView()

        // 设置RecyclerView
        delegate.setupRecyclerView(requireView().findViewById(R.id.recyclerView), true)
        // With no item animator, removeAt and setData change the rows immediately, without
        // animation.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = pendingAdapter

        // 设置数据源
        bindClicks()
        // Every emission replaces the adapter data wholesale. Rows removed locally by a click or
        // long-press only stay gone until the next storage emission.
        AppManager.getInstance().storage.items.observe(this) { onListLoaded(it) }
    }

    /**
     * Binds each record to a row showing its bill code, company, scan type, employee, summary,
     * scan time and upload state.
     */
    inner class PendingAdapter : BaseRecyclerAdapter<BaseScanRecord<*>>(R.layout.pending_item) {
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val item = getItem(position)
            val v = holder.itemView
            // This plain bill code is overwritten further down when the company icon resolves, so
            // only rows without an icon keep the bare number.
            v.findViewById<TextView>(R.id.tvBillCode).text = item.billCode.toString()

            // A record with no company falls back to OTHER, so the icon and label lookups below
            // always have a company to work with.
            val company: CourierCompany = item.getItem() ?: CourierCompany.OTHER
            val logo = getIconDrawable(company.getIconRes())

            // 快递公司logo
            if (logo != null) {
                v.findViewById<AppCompatImageView>(R.id.ivIcon).setImageDrawable(logo)

                val ssb = SpannableStringBuilder()
                // Prefixes the company label with two spaces of separation, giving text like
                // "label  billCode" in dark grey.
                appendColoredText(ssb, toNonNullString(company.getLabel()) + "  " + item.billCode, getPixelsFor(R.color.color_333333))
                v.findViewById<TextView>(R.id.tvBillCode).text = ssb
            }

            v.findViewById<TextView>(R.id.tvScanType).text = item.scanType.getLabel()
            v.findViewById<TextView>(R.id.tvScanEmployee).text = "扫描人员：${item.scanEmployeeCode}"
            v.findViewById<TextView>(R.id.tvSummary).text = item.getSummary()
            v.findViewById<TextView>(R.id.tvScanTime).text = "扫描时间：${item.getFormattedScanTime()}"

            // This variable holds the tvUploadStatus view, which receives the short status label.
            // The separate tvUploadMsg view shows the full error text.
            val tvUploadMsg = v.findViewById<TextView>(R.id.tvUploadStatus)
            val ssb = SpannableStringBuilder()
            // Both branches set tvUploadMsg's visibility because row views are reused. A recycled
            // row would otherwise keep the previous record's error line.
            if (!item.getErrorMessage().isNullOrEmpty()) {
                appendColoredText(ssb, "上传失败", Color.RED)
                v.findViewById<TextView>(R.id.tvUploadMsg).text = "上传失败：" + toNonNullString(item.getErrorMessage())
                v.findViewById<TextView>(R.id.tvUploadMsg).visibility = View.VISIBLE
            } else {
                appendColoredText(ssb, "待上传", getPixelsFor(R.color.color_999999))
                v.findViewById<TextView>(R.id.tvUploadMsg).visibility = View.GONE
            }

            // tvUploadStatus 设置ssb
            tvUploadMsg.text = ssb
        }

        override fun onItemClick(holder: BaseViewHolder, position: Int) {
            super.onItemClick(holder, position)

            // getItem may yield null, in which case the tap is ignored.
            val item = getItem(position) ?: return
            // The record reaches the detail screen through postLiveEvent. The callback receives
            // true when that screen deletes the record, because its onDeleteDone posts true.
            ScanDetailFragment()
                    .postLiveEvent(item)
                    .putCallbackByUuid { o ->
                        if (o == true) {
                            // The row is found again through indexOf instead of reusing position,
                            // which may no longer match once the dialog closes.
                            removeAt(dataList.indexOf(item))
                            updateCountText()
                        }
                    }
                    .showInContext(requireContext())
        }

        /**
         * Returns true on every path, so the long-press is always consumed.
         */
        override fun onItemLongClick(holder: BaseViewHolder, position: Int): Boolean {
            val item = getItem(position) ?: return true
            // The fragment doubles as the lifecycle owner, so the confirm result is only delivered
            // while this screen is alive.
            val frag = this@PendingFragment.asFragment()
            AppManager.getInstance().createDataManager()
                    .confirmDelete(frag, item)
                    .observe(frag, { o ->
                        if (o) {
                            removeAt(dataList.indexOf(item))
                            updateCountText()
                        }
                    })
            return true
        }

    }

    /**
     * 清空本地的记录
     */
    private fun onClearConfirm(di: DialogInterface, i: Int) {
        showTip("清除数据中...")
        // deleteAllPending runs through runAsyncLiveData. Its Boolean result reaches onClearDone
        // through the observed LiveData, tied to this fragment's lifecycle.
        runAsyncLiveData { deleteAllPending() }.observe(asFragment()) { result: Boolean -> this.onClearDone(result) }
    }

    /**
     * 移除所有的待传数据
     */
    private fun deleteAllPending(): Boolean {
        // The adapter's records are first snapshotted into a new list. Later, map calls deleteItem
        // on every record before all() inspects the results, so one failure does not stop the
        // remaining deletions. The result is true only if every deletion succeeded, and it is also
        // true for an empty list.
        val scans: MutableList<BaseScanRecord<*>> = ArrayList()
        for (e in pendingAdapter.dataList) {
            if (e is BaseScanRecord<*>) {
                scans.add(e)
            }
        }

        for (e in scans) {
            // Photo records get registerImages called before any record is deleted.
            if (e is PhotoScan) {
                e.registerImages()
            }
        }

        // 删除数据
        return scans.map { AppManager.getInstance().createDataManager().deleteItem(it) }.all { it }
    }

    private fun onClearDone(res: Boolean?) {
        hideLoading()
        // A null or false result only hides the loading indicator and leaves the list as it was.
        if (res == true) {
            setStatusText("清除成功")
            pendingAdapter.setData(null)
            // The count is recomputed from the adapter's itemCount after it has been given null.
            updateCountText()
        }
    }

    // 数据更新
    private fun onListLoaded(res: List<BaseScanRecord<*>>?) {
        // The list from storage is forwarded as-is, null included.
        pendingAdapter.setData(res)
        hideLoading()

        updateCountText()
    }

    /**
     * Builds the header from the adapter's itemCount. For example, 3 rows give "待上传 3 条" with the
     * 3 in the primary colour and the rest in dark grey.
     */
    private fun updateCountText() {
        val ssb = SpannableStringBuilder()
        appendColoredText(ssb, "待上传 ", getColor(R.color.color_333333))
        appendColoredText(ssb, pendingAdapter.itemCount.toString(), getColor(R.color.colorPrimary))
        appendColoredText(ssb, " 条", getColor(R.color.color_333333))
        requireView().findViewById<TextView>(R.id.tvCount).text = ssb
    }

    private fun bindClicks() {
        // Each entry is looked up through the nullable view, so the list can hold null if the view
        // is absent.
        val views: MutableList<View?> = ArrayList()
        views.add(view?.findViewById(R.id.btnClear))
        views.add(view?.findViewById(R.id.btnUpload))
        views.add(view?.findViewById(R.id.btnQuery))
        setOnClickListeners(views, View.OnClickListener { v -> handleClick(v) })
    }

    private fun handleClick(v: View) {
        // The clicked view is matched by comparing it against each button looked up again from the
        // root view.
        if (v == view?.findViewById<View>(R.id.btnUpload)) {
            if (pendingAdapter.getItemCount() <= 0) return

            // 检测网络是否可用
            if (!getKitInstance().getDeviceInfo().isNetworkConnected(context)) {
                // Without a network connection, a status message is shown and no upload starts.
                setStatusText("网络不可用，请检查网络设置")

                return
            }

            // 禁用按钮
            requireView().findViewById<TextView>(R.id.btnUpload).setEnabled(false)
            // The button stays disabled until the upload callback runs. It is then re-enabled, and
            // refresh(true) reloads storage, whose items emission rebuilds this list.
            AppManager.getInstance().session.uploadWithDialog(this) {
                // 恢复按钮
                requireView().findViewById<TextView>(R.id.btnUpload).setEnabled(true)

                AppManager.getInstance().storage.refresh(true)
            }
        } else if (v == view?.findViewById<View>(R.id.btnClear)) {
            if (pendingAdapter.getItemCount() <= 0) return

            // Confirming goes to onClearConfirm. Cancelling goes to onDialogCancel, which does
            // nothing.
            val builder = createAlertBuilder()
            builder.setMessage("确定清空数据？")
            builder.setNegativeButton("取消") { di, i -> onDialogCancel(di, i) }
            builder.setPositiveButton("确定") { di, i -> onClearConfirm(di, i) }
            builder.show()
        } else if (v == view?.findViewById<View>(R.id.btnQuery)) {
            AppManager.getInstance().storage.showSheet(this, 0)
        }
    }

    /**
     * Intentionally empty: cancelling the clear dialog changes no data.
     */
    private fun onDialogCancel(di: DialogInterface, i: Int) {

    }

}

// The calls this screen makes under other names, pointed at the members that exist.
private fun PendingFragment.setContentLayout(layout: Int) = setLayoutId(layout)

/**
 * The confirmation dialog is created by the app's submit-dialog factory and bound to this
 * fragment.
 */
private fun PendingFragment.createAlertBuilder() = AppManager.getInstance().createSubmitDialogs().newFragmentDialogBuilder(this)


private fun toNonNullString(value: Any?): String = value.toNonNullString()

private fun appendColoredText(ssb: SpannableStringBuilder, text: String, color: Int) = ssb.appendColoredText(text, color)

/**
 * Returns a resolved colour value for the resource, looked up through the application context, not
 * a size in pixels.
 */
private fun getPixelsFor(colorRes: Int): Int = ContextCompat.getColor(AppManager.getInstance(), colorRes)
