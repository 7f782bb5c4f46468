/*
 * Lists the uploaded scan records held by the app storage in a dialog. onInitView observes
 * storage.results. Each emitted list replaces the adapter's items, hides the loading indicator and
 * refreshes the total. Rows read each server Record through the private extension properties at
 * the end of the file, and the push status code is turned into a PushStatus through
 * UploadStatusParser. Tapping a row opens ScanDetailFragment with that record, and tvPick asks the
 * storage to show its sheet.
 */
package app.scanfilter

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseRecyclerAdapter
import app.base.BaseDialogFragment
import app.ext.appendColoredText
import app.ext.findStatusByCode
import app.ext.getIconDrawable
import app.ext.toNonNullString
import app.ext.toOrderStatus
import push.PushStatus
import push.Record
import push.UploadStatusParser
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import courier.CourierCompany

class UploadedRecordFragment: BaseDialogFragment() {

    private val rv_list get() = requireView().findViewById<RecyclerView>(R.id.rv_list)
    private val tvPick get() = requireView().findViewById<TextView>(R.id.tvPick)
    private val tvTotalCount get() = requireView().findViewById<TextView>(R.id.tvTotalCount)

    private val uploadAdapter = object : BaseRecyclerAdapter<Record>(R.layout.uploaded_item) {
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val data = getItem(position)
            holder.itemView.apply {
                // tv_sort starts with count alone and is overwritten below only when the company
                // icon resolves.
                findViewById<TextView>(R.id.tv_sort).text = data.count.toString()
                // A missing company code, or one that findStatusByCode can't match, falls back to
                // OTHER.
                val company = data.companyCode?.let { it.findStatusByCode() } ?: CourierCompany.OTHER
                getIconDrawable(company.iconRes)?.let {
                    findViewById<AppCompatImageView>(R.id.im_icon).setImageDrawable(it)
                    val text = SpannableStringBuilder()
                        .appendColoredText(
                            "${company.label.toNonNullString()}  ${data.count}",
                            getColor(R.color.color_333333)
                        )

                    findViewById<TextView>(R.id.tv_sort).text = text
                }
                // A status code with no matching order status leaves the label null.
                findViewById<TextView>(R.id.tv_total).text = data.statusCode.toOrderStatus()?.label
                findViewById<TextView>(R.id.tv_bill_num).text = "扫描人员：${data.scanner}"
                findViewById<TextView>(R.id.tv_code).text = data.billCode

                findViewById<TextView>(R.id.tv_time)
                    .text = "扫描时间：${data.formatScanTime()}"

                findViewById<TextView>(R.id.tv_push)
                    .text = SpannableStringBuilder().apply {
                        // Pushed shows green, Pushing gray, and any other status red. A code that
                        // maps to null leaves the push text empty.
                        val push = data.pushStatus.toOrderStatusKind()
                        if (push != null) {
                            val color = when (push) {
                                OrderStatus.Pushed -> getColor(R.color.color_green)
                                OrderStatus.Pushing -> getColor(R.color.color_999999)
                                else -> Color.RED
                            }

                            appendColoredText(push.text, color)
                        }
                    }

                // Visibility is set in both branches because rows are recycled, and a null or
                // empty error message both hide the line.
                if (!data.errorMessage.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.tvUploadMsg)
                        .text = "推送失败：" + data.errorMessage.toNonNullString()
                    findViewById<TextView>(R.id.tvUploadMsg)
                        .visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tvUploadMsg)
                        .visibility = View.GONE
                }
            }
        }

        override fun onItemClick(holder: BaseViewHolder, position: Int) {
            super.onItemClick(holder, position)
            val data = getItem(position)
            // A position with no item opens nothing.
            if (data != null) {
                ScanDetailFragment()
                    .postLiveEvent(data)
                    .showInContext(this@UploadedRecordFragment.context)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayoutId(R.layout.uploaded)
    }

    override fun onInitView() {
        super.onInitView()
        delegate.setupRecyclerView(rv_list, true)
        // With no item animator, list replacements from setItems are drawn without change
        // animations.
        rv_list.itemAnimator = null
        rv_list.adapter = uploadAdapter
        setOnClickListeners(listOf(tvPick), this::onPickClick)
        // The adapter is attached before observing, so the first emitted list lands in a ready
        // list. The dialog is the lifecycle owner, so updates follow storage changes while it is
        // active.
        AppManager.getInstance().storage.results.observe(this, this::onListChanged)
    }

    private fun onPickClick(v: View) {
        if (v == tvPick) {
            // Only tvPick is registered with this handler, so the check matches every click routed
            // here.
            AppManager.getInstance().storage.showSheet(this, 1)
        }
    }

    private fun onListChanged(list: List<Record>?) {
        // Items are set before the count is rebuilt, so the total reflects the new list; twelve
        // records show 12.
        uploadAdapter.setItems(list)
        hideLoading()
        updateCountText()
    }

    private fun updateCountText() {
        tvTotalCount
            .text = SpannableStringBuilder()
                .appendColoredText("已上传 ", getColor(R.color.color_333333))
                .appendColoredText("${uploadAdapter.itemCount}", getColor(R.color.colorPrimary))
                .appendColoredText(" 条", getColor(R.color.color_333333))
    }
}

// The server record's fields under the names this list reads them by.
private val Record.count get() = scanTypeName
private val Record.companyCode get() = corpType
private val Record.statusCode get() = scanType
private val Record.scanner get() = employeeCode
private val Record.pushStatus get() = processStatus
private val Record.errorMessage get() = failureReason

/**
 * Lets the binding code refer to PushStatus values as OrderStatus.
 */
private typealias OrderStatus = PushStatus

private val PushStatus.text get() = label

/**
 * The nullable code is passed to fromCode unchanged, and a null result leaves a row's push text
 * empty.
 */
private fun Int?.toOrderStatusKind(): PushStatus? = UploadStatusParser.fromCode(this)
