/*
 * Lets the user review a list of scanned sign-off records before submitting them for signing. The
 * list comes from dataList, which must be set before onInitView. loadData drops records that are
 * already uploaded or signed on a background thread and then updates the count text. Per-row
 * buttons report a single record as intercepted or as entered into the network. They change
 * batch.stateFlag and the row's views in place. The bottom buttons pick a signer through
 * SignManFragment, report every untouched record to the network at once, or submit the batch.
 * After a submit the list is reloaded with auto set, and the dialog posts true and closes once
 * nothing remains.
 */
package app.sign

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseRecyclerAdapter
import app.base.BaseDialogFragment
import app.ext.appendColoredText
import app.ext.getIconDrawable
import app.ext.toNonNullString
import app.scan.model.SignManRecord
import app.scan.model.SignRecord
import com.gp.android.prirobex.R
import com.gp.android.prirobex.core.AppManager
import com.gp.android.prirobex.view.fragment.delivery.DeliveryLabelView
import com.gp.android.prirobex.view.widget.TextInputView
import intercept.LabelLevelResolver
import intercept.ScanLevel

class SignScanAddFragment : BaseDialogFragment() {

    /**
     * Set by the caller before the view is created. If it is null or empty, the dialog closes
     * right away.
     */
    var dataList: List<SignRecord>? = null

    private val viewAdapter = object : BaseRecyclerAdapter<SignRecord>(R.layout.sign_scan_add_list_item) {
        // Colour for the bill code when the row shows an upload error.
        val textColor = this@SignScanAddFragment.getColor(R.color.color_333333)
        override fun onBindViewHolder(holder: BaseRecyclerAdapter.BaseViewHolder, position: Int) {
            val record = getItem(position)
            val view = holder.itemView
            val textView = view.findViewById<TextView>(R.id.vBillCode)
            textView.text = record.billCode.toString()
            val deliverInfo = record.item
            if (deliverInfo != null) {
                // The label line is added only when the item's icon resolves to a drawable.
                // Otherwise the row shows just the bill code.
                val logoDrawable = getIconDrawable(deliverInfo.iconRes)
                if (logoDrawable != null) {
                    kitInstance.resourceKit.setLeftDrawable(textView, logoDrawable)
                    textView.text = "${record.billCode}\n${deliverInfo.label.toNonNullString()}"
                }
            }
            run {
                val error = record.errorMessage
                // With no error, this block exits early. With an error, it replaces the text set
                // above, label line included, with the bill code and a red failure line.
                if (error.isNullOrEmpty()) return@run
                var content = SpannableStringBuilder()
                content = content.appendColoredText(record.billCode.toString(), textColor)
                content = content.appendColoredText("\n上传失败：${record.errorMessage.toNonNullString()}", Color.RED)
                textView.text = content
            }
            if (record.hasItems()) {
                // A record counts as handled when it has an active batch. Handled rows hide the
                // action buttons and show the status instead.
                val handled = record.hasActiveBatch()
                view.findViewById<TextView>(R.id.vIntercept).visibility = if (handled) View.GONE else View.VISIBLE

                val labelView = view.findViewById<DeliveryLabelView>(R.id.vDeliveryLabel)
                labelView.visibility = View.VISIBLE
                // Requires batch and interceptList to be non-null whenever hasItems() is true.
                val deliveryList = record.batch!!.interceptList!!
                labelView.setDeliveryLabel(deliveryList.mapNotNull { it.name })

                // If any label resolves to the Intercept level, the network button is always
                // hidden. Otherwise it is shown only while the row is unhandled.
                val hasIntercept = deliveryList.any { LabelLevelResolver.resolve(it.code) == ScanLevel.Intercept }
                if (hasIntercept) {
                    view.findViewById<TextView>(R.id.vNetwork).visibility = View.GONE
                } else {
                    view.findViewById<TextView>(R.id.vNetwork).visibility = if (handled) View.GONE else View.VISIBLE
                }
                // 1 and 2 are intercept states, 3 means the order entered the network
                when (record.batch!!.stateFlag) {
                    in 1..2 -> {
                        // stateFlag values outside 1..3, such as 0, leave the status text as the
                        // recycled view last held it. The status is only visible when the row is
                        // handled.
                        view.findViewById<TextView>(R.id.vStatus).text = "拦截"
                    }
                    3 -> {
                        view.findViewById<TextView>(R.id.vStatus).text = "入网"
                    }
                }
                view.findViewById<TextView>(R.id.vStatus).visibility = if (handled) View.VISIBLE else View.GONE

            } else {
                // Rows without items hide the action buttons and labels. Status visibility is not
                // reset in this branch.
                view.findViewById<TextView>(R.id.vIntercept).visibility = View.GONE
                view.findViewById<TextView>(R.id.vNetwork).visibility = View.GONE
                view.findViewById<DeliveryLabelView>(R.id.vDeliveryLabel).visibility = View.GONE
            }
            val buttons = listOf(
                view.findViewById<TextView>(R.id.vIntercept),
                view.findViewById<TextView>(R.id.vNetwork)
            )
            setOnClickListeners(buttons, View.OnClickListener {
                // Both buttons share one listener and tell themselves apart by view identity.
                if (it == view.findViewById<TextView>(R.id.vIntercept)) {
                    AppManager.getInstance().createScanResultHandler().reportInterceptScan(this@SignScanAddFragment, record) { success ->
                        if (success) {
                            val deliveryList = record.batch!!.interceptList!!
                            // stateFlag becomes 2 when the last intercept entry has isFinished
                            // true, and 1 otherwise, including when it is null. For example, if
                            // the last entry's isFinished is false, the flag is 1. Both values
                            // display as 拦截.
                            record.batch!!.stateFlag = if (deliveryList.last().isFinished == true) 2 else 1
                            view.findViewById<TextView>(R.id.vStatus).text = "拦截"
                            view.findViewById<TextView>(R.id.vIntercept).visibility = View.GONE
                            view.findViewById<TextView>(R.id.vNetwork).visibility = View.GONE
                            view.findViewById<TextView>(R.id.vStatus).visibility = View.VISIBLE
                        }
                    }
                } else if (it == view.findViewById<TextView>(R.id.vNetwork)) {
                    AppManager.getInstance().createScanResultHandler().reportIgnoredScan(this@SignScanAddFragment, record) { success ->
                        if (success) {
                            // 3 is the value the state switch above shows as 入网.
                            record.batch!!.stateFlag = 3
                            view.findViewById<TextView>(R.id.vStatus).text = "入网"
                            view.findViewById<TextView>(R.id.vIntercept).visibility = View.GONE
                            view.findViewById<TextView>(R.id.vNetwork).visibility = View.GONE
                            view.findViewById<TextView>(R.id.vStatus).visibility = View.VISIBLE
                        }
                    }
                }
            })
        }

        override fun onItemLongClick(holder: BaseRecyclerAdapter.BaseViewHolder?, position: Int): Boolean {
            val record = getItem(position)
            // The row is removed and the count refreshed only when the confirmation emits true.
            AppManager.getInstance().createDataManager().confirmDelete(this@SignScanAddFragment, record).observe(this@SignScanAddFragment) { delRes ->
                if (delRes) {
                    removeAt(dataList.indexOf(record))
                    refreshCountText()
                }
            }
            // Returning true consumes the long press.
            return true
        }
    }

    override fun onInitView() {
        super.onInitView()
        val cacheList = dataList
        if (cacheList.isNullOrEmpty()) {
            dismissFragment()
            return
        }
        setTitle("签收")
        delegate.initRecyclerView(view?.findViewById<RecyclerView>(R.id.vRecyclerView))
        requireView().findViewById<RecyclerView>(R.id.vRecyclerView).adapter = viewAdapter
        // Starts from an empty list so the rows appear only after loadData has filtered them.
        viewAdapter.setData(emptyList())
        bindButtons()
        loadData(cacheList)
    }

    private fun refreshCountText() {
        val builder = SpannableStringBuilder()
        val content1 = builder.appendColoredText("共", getColor(R.color.color_666666))
        // The count is the adapter's itemCount at call time, so call this after every setData or
        // removeAt.
        val content2 = content1.appendColoredText(" ${viewAdapter.itemCount} ", getColor(R.color.colorPrimary))
        val content3 = content2.appendColoredText("条数据", getColor(R.color.color_666666))
        requireView().findViewById<TextView>(R.id.vCount).text = content3
    }

    private fun bindButtons() {
        val buttons = listOf(
                requireView().findViewById<TextView>(R.id.vSubmit),
                requireView().findViewById<TextView>(R.id.vNetwork),
                requireView().findViewById<TextInputView>(R.id.vSignMan).getRightText()
        )
        // The signer field's right text acts as a button. All three buttons are routed through
        // onButtonClick.
        setOnClickListeners(buttons, View.OnClickListener { onButtonClick(it) })
    }

    /**
     * With auto false, the bill codes of uploaded records of the same scan type are read from the
     * database, and cached records with those codes or already signed are dropped. With auto true,
     * only each record's own isUploaded and isSigned flags are checked, and no query runs.
     */
    private fun loadData(cacheList: List<SignRecord>, auto: Boolean = false) {
        runAsyncLiveData {
            val nonCacheData = arrayListOf<SignRecord>()
            if (auto) {
                cacheList.forEach {
                    if (it.isUploaded) return@forEach
                    if (it.isSigned) return@forEach
                    nonCacheData.add(it)
                }
            } else {
                val uploadedCodes = SignRecord().let { AppManager.getInstance().database.queryValues(it, "column_type = ?", it.scanType.key) }
                        .filter { it.isUploaded }.map { it.billCode }
                cacheList.forEach {
                    if (uploadedCodes.contains(it.billCode)) return@forEach
                    if (it.isSigned) return@forEach
                    nonCacheData.add(it)
                }
            }
            nonCacheData
        }.observe(this) {
            viewAdapter.setData(it)
            refreshCountText()
            val preCount = cacheList.size
            // Counts the records filtered out. For example, if 10 records are passed and 7 remain,
            // the status reads "3条数据已做签收".
            val sigCount = preCount - viewAdapter.itemCount
            if (sigCount > 0) {
                setStatusText("$sigCount" + "条数据已做签收")
            }
            // Only after a submit: if no record remains, the dialog posts true and closes after
            // 2000 ms.
            if (auto && viewAdapter.itemCount == 0) {
                postDelayed({
                    postResultByUuid(true)
                    dismissFragment()
                }, 2000L)
            }
        }
    }

    /**
     * 单击事件
     */
    private fun onButtonClick(it: View) {
        // Matches the clicked view against each button in order.
        when (it) {
            requireView().findViewById<TextInputView>(R.id.vSignMan).getRightText() -> {
                //选择签收人
                SignManFragment()
                        .putCallbackByUuid { callback ->
                            if (callback is SignManRecord) {
                                // Fills the signer field with the picked record's scanGuid. Null,
                                // posted when the picker stops, is ignored.
                                requireView().findViewById<TextInputView>(R.id.vSignMan).setInputText(callback.scanGuid)
                            }
                        }
                        .showAsDialog(activity)
            }
            view?.findViewById<View>(R.id.vNetwork) -> {
                //提交入网
                if (0 < viewAdapter.itemCount) {
                    // Only records that have items and a batch with stateFlag 0 are sent. A null
                    // batch makes the comparison false.
                    val requestData = viewAdapter.dataList.filter {
                        it.hasItems() && it.batch?.stateFlag == 0
                    }
                    // Nothing is eligible, so the method returns before any tip is shown.
                    if (requestData.isEmpty()) return
                    showTip("提交入网数据中....")
                    AppManager.getInstance().createScanResultHandler().reportIgnoredScans(this, requestData) {
                        if (it) {
                            requestData.forEach { record ->
                                record.batch!!.stateFlag = 3
                            }
                            viewAdapter.notifyDataSetChanged()
                        }
                        // The loading view is hidden whether or not the report succeeded. On
                        // failure the flags stay 0.
                        hideLoading()
                    }
                }
            }
            view?.findViewById<View>(R.id.vSubmit) -> {
                //提交数据
                if (0 < viewAdapter.itemCount) {
                    // Submits the signer text together with every listed record. Whatever value is
                    // emitted, the list is reloaded in auto mode so that records now flagged
                    // uploaded or signed drop out.
                    AppManager.getInstance().createExpressOrderHandler().submitBatch(this, requireView().findViewById<TextInputView>(R.id.vSignMan).text, viewAdapter.dataList).observe(this) {
                        loadData(viewAdapter.dataList, true)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the layout for this dialog in onCreate.
        setLayoutId(R.layout.sign_scan_add_list)
    }
}
